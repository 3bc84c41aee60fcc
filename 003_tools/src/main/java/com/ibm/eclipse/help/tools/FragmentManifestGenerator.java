/*
 * Writes or refreshes the fragment.xml manifest that ties a language fragment to its host plugin.
 * createManifestFile builds the fragment id suffix from the language. It also derives a host
 * plugin version that ends in ".0". If the file already exists, it passes these values to
 * updateFragmentInfo, which sets attributes on the parsed root element and hands the tree to
 * writeXMLData to rewrite the file. Otherwise it writes a new manifest by joining the fixed text
 * pieces with the values. main takes the four values from the command line.
 */
package com.ibm.eclipse.help.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Updates/Creates a fragment.xml with the provided information
 */
public class FragmentManifestGenerator {
	
	/**
	 * Written first in every newly created manifest, before the fragment element.
	 */
	private static final String xml_header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
	                                         "<?eclipse version=\"3.0\"?>\n";

	/**
	 * fragment_1 to fragment_6 are joined with the values in this order: name, id, version,
	 * plugin-id, plugin-version; fragment_6 closes the last attribute and writes an empty fragment
	 * element.
	 */
	private static final String fragment_1 = "<fragment\n\tname=\"";	
	private static final String fragment_2 = "\"\n\tid=\"";
	private static final String fragment_3 = "\"\n\tversion=\"";
	private static final String fragment_4 = "\"\n\tplugin-id=\"";
	private static final String fragment_5 = "\"\n\tplugin-version=\"";
	private static final String fragment_6 = "\"\n>\n</fragment>";	

	/*
	 * @parameter base_dir    base directory to locate and write fragment.xml
	 * @parameter plug_name   id and name of the plugin
	 * @parameter plug_ver    version of the plugin
	 * @parameter lang        language (ja_JP) to fragment against
	 */
	public static void createManifestFile(String base_dir, String plug_name, String plug_ver, String lang)
	throws Exception {
	        
		File fragment_file = new File(base_dir, "fragment.xml");
		String fragment_id_suffix = "";
		String fragment_plugin_version = plug_ver;
		// Each underscore-separated part of lang becomes a dot-prefixed segment, so "ja_JP" gives
		// ".ja.JP" and the fragment id becomes plug_name + ".ja.JP"; an empty lang gives an empty
		// suffix.
		StringTokenizer st = new StringTokenizer(lang, "_");
		while (st.hasMoreTokens()) {
			fragment_id_suffix = fragment_id_suffix + "." + st.nextToken();
		}
				
		// the required plugin version ends in ".0"
		if (!plug_ver.endsWith(".0")) {
			// The last dot-separated part is replaced by 0: "1.2.3" gives "1.2.0" and "2.10" gives
			// "2.0"; a version without any dot keeps all its text, so "5" gives "5.0".
			fragment_plugin_version =  (plug_ver.indexOf(".") == -1 ? plug_ver : plug_ver.substring(0,plug_ver.lastIndexOf("."))) + ".0";
		} 
						
		// An existing manifest is edited rather than overwritten, so content other than these
		// attributes stays as parsed.
		if (fragment_file.exists()) {
			System.out.println("fragment_xml exists: " + fragment_file.getAbsolutePath());							
			updateFragmentInfo(fragment_file, plug_name, plug_ver, fragment_id_suffix,
			                    fragment_plugin_version);
			return;		
		}
		
		
		fragment_file.createNewFile();	       
		OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(fragment_file), "UTF-8");
		fw.write(xml_header);
		// The id and name are both plug_name plus the language suffix, version is the fragment's
		// own plug_ver, and plugin-version is the derived ".0" form.
		fw.write(fragment_1 + plug_name + fragment_id_suffix + fragment_2 + plug_name +
		          fragment_id_suffix + fragment_3 + plug_ver + fragment_4 + plug_name +
		          fragment_5 + fragment_plugin_version + fragment_6);
        	// Flushing and closing before the log line makes sure the file is complete on disk
        	// when its URL is reported.
        	fw.flush(); 
        	fw.close();
        	System.out.println("FragmentManifestGenerator: fragment.xml file created: " + 
        			    fragment_file.toURL().toString());
	}

	/*
	 * Update the fragmentInfo if the fragment.xml file has already been created
	 */
	private static void updateFragmentInfo(File fragment, String plug_name, String plug_ver,
	                                     String suffix, String fragment_plugin_version)
	throws Exception {		

		// load the file into the DOM
		Document doc = XMLReader.parseFile(fragment.getAbsolutePath());					
		// Only the document's direct children are scanned, so only the root element can match; the
		// name test ignores case.
		NodeList nl = doc.getChildNodes();
		
		for (int i=0; i<nl.getLength(); i++) {
			if (nl.item(i) instanceof Element) {		// find the element nodes
				Element node = (Element) nl.item(i);
				System.out.println("node_name: " + node.getNodeName());
				if (node.getNodeName().equalsIgnoreCase("fragment"))  {
					// All five attributes get the same values a new file would receive, so running
					// again with new arguments brings the manifest in line with them.
					node.setAttribute("id", plug_name + suffix);
					node.setAttribute("name", plug_name + suffix);
					node.setAttribute("version", plug_ver);
					node.setAttribute("plugin-version", fragment_plugin_version);
					node.setAttribute("plugin-id", plug_name);					
				}
			}
		}		
		
		// The file is rewritten even when no fragment element matched.
		writeXMLData(doc, fragment);

	}
	
   /*
     * 
     * Writes the DOM tree to the given file
     */
    private static void writeXMLData(Document doc, File xml_file) throws Exception {
                
        // An identity transformer with default output settings serializes the whole DOM into the
        // file, replacing its previous contents.
        Source source = new DOMSource(doc);
        Result result = new StreamResult(xml_file);
        Transformer xformer = TransformerFactory.newInstance().newTransformer();
        xformer.transform(source, result);
    }

	public static void main(String[] args) throws Exception {
		try {
			// At least four arguments are needed; any beyond the fourth are ignored.
			if (args.length > 3) 
				createManifestFile(args[0], args[1], args[2], args[3]);
			else 
				System.out.println("usage: java com.ibm.eclipse.help.tools.FragmentManifestGenerator <plugin_dir> <plugin_name> <version> <language>");
		} catch (Exception e) {
		   // The failure is logged and then rethrown, so it still ends the program with the
		   // exception's stack trace.
		   System.out.println("FragmentManifestGenerator failed:");
		   throw e;
		}
	}
}
