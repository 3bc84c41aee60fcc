/*
 * Writes or refreshes the plugin.xml manifest of a help plugin. createManifestFile gets the toc
 * files from TocFileLocator.getTocFiles. When plugin.xml already exists, updatePluginInfo and
 * writeXMLData reset only the id, name and version of its root plugin element, and the toc list
 * goes unused. Otherwise a new manifest is built from the fixed text pieces, with one toc entry
 * per file found inside an org.eclipse.help.toc extension. main maps the command-line arguments,
 * including the extradir switch, onto createManifestFile.
 */
package com.ibm.eclipse.help.tools;

import java.io.File;
import java.io.FileWriter;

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
 * Updates/Creates a plugin.xml based on the toc files in the base directory
 */
public class PluginManifestGenerator {
	private static final String xml_header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
	                                         "<?eclipse version=\"3.0\"?>\n";
	private static final String requires_toc = "\t<requires>\n\t\t<import plugin=\"org.eclipse.help\"/>\n\t</requires>\n";
	private static final String extension_toc_1 = "\t<extension\n\t\tpoint=\"org.eclipse.help.toc\">\n";
	/**
	 * extension_toc_2 opens a toc entry, and one of three endings closes it: _3 adds extradir,
	 * _3_1 adds extradir and primary, and _3_2 adds nothing.
	 */
	private static final String extension_toc_2 = "\t\t<toc file=\"";
	private static final String extension_toc_3 = "\" extradir=\".\" />\n";
	private static final String extension_toc_3_1 = "\" extradir=\".\" primary=\"true\" />\n";
	private static final String extension_toc_3_2 = "\" />\n";
	private static final String extension_toc_4 = "\t</extension>\n";
						
	private static final String plugin_1 = "<plugin\n\tid=\"";	
	private static final String plugin_2 = "\"\n\tname=\"";
	private static final String plugin_3 = "\"\n\tversion=\"";
	private static final String plugin_4 = "\"\n\tprovider-name=\"ExampleVendor\">\n";
	private static final String plugin_5 = "</plugin>";	
	

	/*
	 * 
	 * create_extra_dir adds the extradir attribute to each toc entry;
	 * no_toc.xml is then marked as the primary toc
	 */
	public static void createManifestFile(String base_dir, String plug_name, String plug_ver,
	                                       boolean create_extra_dir)
	throws Exception {
		
		// Looked up before the existence check, so it also runs when an existing file is only
		// updated.
		File toc_file_list[] = TocFileLocator.getTocFiles(base_dir);						
		File plugin_file = new File(base_dir, "plugin.xml");
						
		if (plugin_file.exists()) {
			updatePluginInfo(plugin_file, plug_name, plug_ver);
			return;		
		}
		
		plugin_file.createNewFile();	       
		FileWriter fw = new FileWriter(plugin_file);
		fw.write(xml_header);
		// The id and the name both receive plug_name.
		fw.write(plugin_1 + plug_name + plugin_2 + plug_name +
		         plugin_3 + plug_ver + plugin_4);

		// A directory without toc files still gets a plugin element, just without the requires and
		// extension blocks.
		if (toc_file_list.length != 0) {
			fw.write(requires_toc);
			fw.write(extension_toc_1);															
			for (int i=0;i<toc_file_list.length;i++) {
				
				System.out.println("toc_file_list[i] name: " + toc_file_list[i].getName());
				if (create_extra_dir) {
					// With extradir on, the file named no_toc.xml in any letter case is marked
					// primary and every other file gets only extradir; with extradir off, no file
					// is marked primary.
					if (toc_file_list[i].getName().equalsIgnoreCase("no_toc.xml"))
				  		fw.write(extension_toc_2 + toc_file_list[i].getName() + extension_toc_3_1);	
				  	else
				  		fw.write(extension_toc_2 + toc_file_list[i].getName() + extension_toc_3);	
				}
				else
				  fw.write(extension_toc_2 + toc_file_list[i].getName() + extension_toc_3_2);
			}						
			fw.write(extension_toc_4);
		}
		fw.write(plugin_5);
        	fw.flush(); 
        	fw.close();
        	System.out.println("PluginManifestGenerator: plugin.xml file created: " + 
        	plugin_file.toURL().toString());
	}

	/*
	 * Update the pluginInfo if the plugin.xml file has already been created
	 */
	private static void updatePluginInfo(File plugin_xml, String plug_name, String plug_ver) 
	throws Exception {		
		// load the file into the DOM
		Document doc = XMLReader.parseFile(plugin_xml.getAbsolutePath());							
		// Only the document's direct children are checked, so only a root plugin element changes;
		// requires and extension content is kept as parsed.
		NodeList nl = doc.getChildNodes();
		
		for (int i=0; i<nl.getLength(); i++) {
			if (nl.item(i) instanceof Element) {		// find the element nodes
				Element node = (Element) nl.item(i);
				System.out.println("node_name: " + node.getNodeName());
				if (node.getNodeName().equalsIgnoreCase("plugin"))  {
					node.setAttribute("id", plug_name);
					node.setAttribute("name", plug_name);
					node.setAttribute("version", plug_ver);
				}
			}
		}
		
		// The tree is written back even when no plugin element matched.
		writeXMLData(doc, plugin_xml);

	}

    
    /*
     * 
     * Writes the DOM tree to the plugin.xml file
     */
    private static void writeXMLData(Document doc, File xml_file) throws Exception {
        
        Source source = new DOMSource(doc);
        Result result = new StreamResult(xml_file);
        Transformer xformer = TransformerFactory.newInstance().newTransformer();
        xformer.transform(source, result);
    }


	public static void main(String[] args) {
		try {
			// Three arguments turn extradir on. With four or more, only "no_extradir" in any case
			// turns it off, and any other fourth value leaves it on. Arguments after the fourth
			// are ignored.
			if (args.length == 3) 
				createManifestFile(args[0], args[1], args[2], true);
			else if (args.length > 3) {
				boolean is_extradir = true;
				if (args[3].equalsIgnoreCase("no_extradir"))
					is_extradir = false;
			        createManifestFile(args[0], args[1], args[2], is_extradir);
			} else 
				System.out.println("usage: java com.ibm.eclipse.help.tools.PluginManifestGenerator <plugin_dir> <plugin_name> <version> <extradir|no_extradir>");
		} catch (Exception e) {
		   // The failure is only printed, not rethrown, so main returns normally after an error.
		   System.out.println("PluginManifestGenerator failed:");
		   e.printStackTrace();
		}
	}

}
