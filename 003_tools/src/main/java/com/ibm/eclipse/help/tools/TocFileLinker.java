package com.ibm.eclipse.help.tools;

import java.io.File;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Rewrites the link_to attribute on the root toc element of a TOC file in place.
 */
public class TocFileLinker {
	
	/**
	 * Appends the given number to the file name in the link_to attribute
	 * of the toc element.
	 * @param inFile - toc file to modify
	 * @param inIncr - number to append
	 * @throws Exception
	 */
	public static void incrementLinkHeader(File inFile, int inIncr) throws Exception {
		
		Document doc = XMLReader.parseFile(inFile.getAbsolutePath());
		// Only the document's direct children are scanned, so only a root toc element is touched.
		NodeList nl = doc.getChildNodes();
		
		for(int i = 0; i < nl.getLength(); i++) {
			
			Node n = nl.item(i);
			
			if(n instanceof Element) {
				// Get the top level element node
				Element e = (Element)n;
				
				// First find the data that is a file name and modify the file names
				if(e.getNodeName().equalsIgnoreCase("toc")) {
					String linkTo = e.getAttribute("link_to");
					
					// getAttribute yields an empty string when the attribute is absent, so a toc
					// without link_to is left as is.
					if((linkTo != null) && (linkTo.length() != 0)) {
						String newLinkToVal = linkTo;
	                    
	                    if(linkTo.indexOf(".") != -1) {
	                    	// The number goes before the last '.': "../a/x_toc.xml" with 2 becomes
	                    	// "../a/x_toc2.xml", matching TOCFileCopier's copy names. A value
	                    	// without '.' is kept unchanged.
	                    	newLinkToVal = linkTo.substring(0, linkTo.lastIndexOf(".")) + inIncr +linkTo.substring(linkTo.lastIndexOf("."));
	                    }
	                    e.setAttribute("link_to", newLinkToVal);
					}
				}
			}
		}
		// The file is rewritten even when nothing changed.
		writeXMLData(doc, inFile);
	}
	
	/**
	 * Adds a link_to attribute to the toc element if it has none.
	 * @param inFile
	 * @param inOutDir - used for link_to
	 * @throws Exception
	 */
	public static void addLinkHeader(File inFile, String inOutDir) throws Exception {
		
		Document doc = XMLReader.parseFile(inFile.getAbsolutePath());
		NodeList nl = doc.getChildNodes();
		
		// Figure out link_to val
		String filePath = inFile.getAbsolutePath().replace(File.separatorChar, '/');
		// Keeps the parent directory and file name: /p/dir/a_toc.xml with "out/b.xml" gives
		// "../out/b.xml#dir/a_toc.xml".
		String fileToReplace = filePath.substring(filePath.lastIndexOf("/", filePath.lastIndexOf("/")-1)+1);
		String linkToVal = "../" + inOutDir + "#" + fileToReplace;
		
		for(int i = 0; i < nl.getLength(); i++) {
			
			Node n = nl.item(i);
			
			if(n instanceof Element) {
				// Get the top level element node
				Element e = (Element)n;
				
				if(e.getNodeName().equalsIgnoreCase("toc")) {
					String linkTo = e.getAttribute("link_to");
					
					// An existing link_to is never replaced.
					if((linkTo == null) || (linkTo.length() == 0)) {
	                    e.setAttribute("link_to", linkToVal);
					}
				}
			}
		}
		writeXMLData(doc, inFile);
	}
	
	/**
	 * Identity transform that overwrites inFile with the DOM, using the Transformer's default
	 * output settings.
	 */
	private static void writeXMLData(Document inDoc, File inFile) throws Exception {
		
	    TransformerFactory tFactory = TransformerFactory.newInstance();
	    Transformer transformer = tFactory.newTransformer();
	    DOMSource source = new DOMSource(inDoc);
	    StreamResult result = new StreamResult(inFile);
	    transformer.transform(source, result);
	}
}
