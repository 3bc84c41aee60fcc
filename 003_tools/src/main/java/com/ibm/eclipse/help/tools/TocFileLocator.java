package com.ibm.eclipse.help.tools;

import java.io.File;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;

public class TocFileLocator {

	public static File[] getTocFiles(String inDir) throws Exception {
		return getTocFiles(new File(inDir));
	}
	/**
	 * Finds all .xml files in the directory that are Eclipse 
	 * table of contents files.
	 * @param inDir -- directory to search for toc files
	 * @return File[] -- list of all toc files found
	 * @throws Exception
	 */
	public static File[] getTocFiles(File inDir) throws Exception {
		
			// Not recursive: only files directly in inDir are checked. listFiles gives null for a
			// non-directory, which yields an empty array.
			File[] fileList = inDir.listFiles();
			
			Vector validFiles = new Vector();
			
			if(fileList != null) {
				for(int i = 0; i < fileList.length; i++) {
					
					String name = fileList[i].getName();
					// The name test comes first, so only .xml files are parsed.
					if(name.endsWith(".xml") && isTocFile(fileList[i])) {
						validFiles.add(fileList[i]);
					}
				}
			}
			
			File[] temp = new File[validFiles.size()];
			
			for(int i = 0; i < validFiles.size(); i++) {
				temp[i] = (File)validFiles.get(i);
			}
			
			return temp;
	}
	
	/**
	 * Method isTocFile.  Uses the NLS processing instruction in an xml file to 
	 * tell if the file is a toc file
	 * @param inFile - file to check
	 * @return boolean -- if the file is a toc file
	 */
	public static boolean isTocFile(File inFile) {
		
		try {
			Document doc = XMLReader.parseFile(inFile.getAbsolutePath());
			
			NodeList nl = doc.getChildNodes();
			
			// Find the NLS processing instruction
			for(int i = 0; i < nl.getLength(); i++) {
				
				Node n = nl.item(i);
				
				// The document must carry a top-level processing instruction like <?NLS
				// type="org.eclipse.help.toc"?>. The data is compared whole, ignoring case, so
				// extra attributes or different spacing fail the match.
				if(n.getNodeName().equalsIgnoreCase("NLS")) {
					
					ProcessingInstruction pi = (ProcessingInstruction)n;
					String type = pi.getData();
					
					if(type != null) {
						if(type.equalsIgnoreCase("type=\"org.eclipse.help.toc\"")) {
							return true;
						}
					}
				}
			}
		}
		catch(Exception e) {
			// Document could not be read
			return false;
		}
		return false;
	}
}
