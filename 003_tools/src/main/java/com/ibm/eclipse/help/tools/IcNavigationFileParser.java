/*
 * Builds a NavigationNode tree from a parsed navigation document. parseFile clears the shared
 * root_node field and starts organizeNode at the Document node. organizeNode recurses through
 * element children and passes a current node along through each call. Package and article elements
 * become new child nodes; title, shorttitle, filename and tocinfo elements fill in the node they
 * sit under; any other element is passed through, so its children attach to the same node. The
 * root is created either by an icview element or by the first package or article reached while
 * none exists.
 */
package com.ibm.eclipse.help.tools;

import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 *  Parses an IC navigation file into a tree of NavigationNodes
 * 
 */
public class IcNavigationFileParser implements ErrorHandler {
	
	/**
	 * Set when organizeNode creates the "__root__" node and again by parseFile from organizeNode's
	 * result; getRootNode returns it.
	 */
	private NavigationNode root_node;
	
	
    /**
     * Recoverable errors are rethrown so they end parsing the same way fatal errors do.
     */
    public void error(SAXParseException exception) throws SAXParseException {
   			throw exception;
    }

    public void fatalError(SAXParseException exception) throws SAXException {
   			throw exception;
    }
    
    /**
     * Warnings are ignored and parsing continues.
     */
    public void warning(SAXParseException exception) throws SAXParseException {
    	// Do nothing
    }	
    
	/**
     * 
     * Walks the XML tree below node and adds the packages and articles found
     * to cur_node, creating the root node when needed.
     * 
     * @return the node that further siblings are added to
     */
    public NavigationNode organizeNode(Node node, NavigationNode cur_node) { 
        
        String    node_name = node.getNodeName();
        
        // The Document node itself reports the name "#document", so parseFile's walk always starts
        // in this branch.
        if (node_name.equalsIgnoreCase("icview") 
              || node_name.equalsIgnoreCase("#document")) {

              if (node_name.equalsIgnoreCase("icview")) {
		      	// A new root replaces any earlier tree, so a later icview element would start a
		      	// fresh root; the enclosing loop then keeps adding to it because the new root is
		      	// returned.
		      	root_node = new NavigationNode("__root__");
		      	cur_node = root_node;
		      }

		      // go through the children
		      NodeList children = node.getChildNodes();
		      int children_length = children.getLength();
		      for (int i = 0; i < children_length; i++) {
        			Node child_node = children.item(i);
        			if (child_node.getNodeType() != Node.ELEMENT_NODE)
        	      		continue;
        	      	// Each call returns the node that later siblings attach to: the passed node,
        	      	// except when an icview, or the first package or article, creates the root,
        	      	// which then becomes current.
        	      	cur_node = organizeNode(child_node, cur_node);	
        	  }        
        
        } else if (node_name.equalsIgnoreCase("package")
                     || node_name.equalsIgnoreCase("article")) {

				// Covers a document whose root element is article or package: the first such
				// element creates the root so that it has a parent.
				if (cur_node == null) {
					root_node = new NavigationNode("__root__");
					cur_node = root_node;	
				}
				    			
        		Element element = (Element) node;
        		NavigationNode node_topic = new NavigationNode();
        		
        		if (node_name.equalsIgnoreCase("package")) {			        			
        			// this is a package from IC Navigation
        			String attr_value = element.getAttribute("objlist");
        			// DOM getAttribute returns an empty string for an absent attribute, so the
        			// empty check is what skips missing values.
        			if (attr_value != null && !attr_value.equals(""))
        				node_topic.setPackageName(attr_value);
        			
        			String display_value = element.getAttribute("descfile");
        			if (display_value != null && !display_value.equals(""))
        				node_topic.setFilename(display_value);
        			
        			String installed_value = element.getAttribute("installed");
        			// Only the value "no" in any letter case marks a node as not installed; any
        			// other value, or none, leaves it installed.
        			if (installed_value != null && installed_value.equalsIgnoreCase("no")) 
        		  	      node_topic.setIsInstalled(false);		    
        			
        			String valid_display_value = element.getAttribute("display");
        			// Either "no" or "nodisplay" in any case hides the node; other values keep it
        			// displayed.
        			if (valid_display_value != null && 
        			    (valid_display_value.equalsIgnoreCase("no") || 
        			     valid_display_value.equalsIgnoreCase("nodisplay"))) 
        		  	      node_topic.setIsDisplayed(false);		    
        			
        		} else if (node_name.equalsIgnoreCase("article")) {
        			// this is an article from IC Navigation
        			String attr_value = element.getAttribute("filename");
        			if (attr_value != null && attr_value.length() != 0)
        	       		     node_topic.setFilename(attr_value);
        	       
	        		String installed_value = element.getAttribute("installed");
        			if (installed_value != null && installed_value.equalsIgnoreCase("no")) 
        		  	      node_topic.setIsInstalled(false);		    
        			
        			String valid_display_value = element.getAttribute("display");
        			if (valid_display_value != null && 
        			    (valid_display_value.equalsIgnoreCase("no") || 
        			     valid_display_value.equalsIgnoreCase("nodisplay"))) 
        		  	      node_topic.setIsDisplayed(false);		    
        			
        		}
        							
	        // go through the children
    		NodeList children = node.getChildNodes();
    		int children_length = children.getLength();
    		for (int i = 0; i < children_length; i++) {
      		Node child_node = children.item(i);
      		if (child_node.getNodeType() != Node.ELEMENT_NODE)
      	      		continue;	
      		// Children are organized against the new node, so nested title, filename and tocinfo
      		// elements set its fields and nested package or article elements become its children
      		// before it is attached.
      		node_topic = organizeNode(child_node, node_topic);	
       	}        
        	        	
        // now add the node package to the parent
        if (node_topic.getIsDisplayed() && node_topic.getIsInstalled())
        	         cur_node.addToChildren(node_topic);
        
        } else if (node_name.equalsIgnoreCase("tocinfo")  && cur_node != null) {
			Element element = (Element) node;
			
        	String toc_file = element.getAttribute("tocfile");					
        	
			// A tocfile ending in "notoc.xml" is not recorded, so the node keeps its own children.
			if (toc_file != null && !toc_file.endsWith("notoc.xml")) {				
			    cur_node.setTocFile(toc_file);
			}
			
        } else if (node_name.equalsIgnoreCase("filename") && cur_node != null) {
        	
			NodeList children = node.getChildNodes();
			String filename = "";
	        int children_length = children.getLength();
	        for (int i = 0; i < children_length; i++) {
	          Node child_node = children.item(i);
	          // Every non-empty text child overwrites the one before, so the last non-empty text
	          // piece is kept.
	          if (child_node.getNodeType() == Node.TEXT_NODE) {
	        	  filename = ((Text)child_node).getData();
	        	  if (filename != null && !filename.equals(""))
	        	  	cur_node.setFilename(filename);	        	  	               
	          }
	        }    
             
        } else if (node_name.equalsIgnoreCase("title") && cur_node != null) {
        	
			NodeList children = node.getChildNodes();
			String node_title = "";
	        int children_length = children.getLength();
	        for (int i = 0; i < children_length; i++) {
	          Node child_node = children.item(i);
	          if (child_node.getNodeType() == Node.TEXT_NODE) {
	        	  // Unlike filename, the first non-empty text piece wins; whitespace-only text
	        	  // counts as non-empty here and is trimmed to "" by setText.
	        	  node_title = ((Text)child_node).getData();
	        	  if (node_title != null && !node_title.equals(""))
	        	  	break;
	          }
	        }       
	        
	        // title always sets the text, even to "" when it has none, while shorttitle only sets
	        // non-empty text; so a title followed by a shorttitle shows the short form, and the
	        // reverse order shows the title.
	        cur_node.setText(node_title);
			return cur_node;
	        
        } else if (node_name.equalsIgnoreCase("shorttitle") && cur_node != null) {
        	
			NodeList children = node.getChildNodes();
			String node_short_title = "";
	        int children_length = children.getLength();
	        for (int i = 0; i < children_length; i++) {
	          Node child_node = children.item(i);
	          if (child_node.getNodeType() == Node.TEXT_NODE) {
	        	  node_short_title = ((Text)child_node).getData();
	        	  if (node_short_title != null && !node_short_title.equals(""))
	        	  	break;
	          }
	        }       
	        
	        if (node_short_title != null && !node_short_title.equals("")) 
	        	cur_node.setText(node_short_title);
			return cur_node;
        	
        } else {
        	
        	// go through the children
        	NodeList children = node.getChildNodes();
        	// A tocinfo, filename, title or shorttitle element met while cur_node is null also
        	// lands here, so only its children are walked.
        	int children_length = children.getLength();
        	for (int i = 0; i < children_length; i++) {
          		Node child_node = children.item(i);
          		if (child_node.getNodeType() != Node.ELEMENT_NODE)
        	      		continue;        		
        		cur_node = organizeNode(child_node, cur_node);	        	
        	}
        }
        
        	
     return cur_node;   
    
    } // organizeNode


    /*
     * @return Root node of the tree   
     */
    public NavigationNode getRootNode() {
    	return root_node;
    }

    
    /*
     * Parses the given file and returns the root node of the tree
     */
    public NavigationNode parseFile(URL xmlFile)
    throws Exception    
    {				
    	// Cleared first so that a tree from an earlier call on the same parser is not returned.
    	root_node = null;
    	// get a DOM tree of the file
    	Document document = XMLReader.parseFile(xmlFile.toString());					
    	// For a document with no icview, package or article element, the result is null.
    	root_node = organizeNode(document, root_node);    	

    	return root_node;
    }


}
