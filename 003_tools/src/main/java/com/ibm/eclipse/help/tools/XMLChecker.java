package com.ibm.eclipse.help.tools;

import java.io.File;

/**
 * Checks xml files by parsing them.
 */
public class XMLChecker {
	
	/**
	 * Parse the xml file or directory
	 * 
	 * @param file_or_dir a file or directory 
	 */
	public static void checkXML(String file_or_dir) {
			
		File input = new File(file_or_dir);		
		// A path that does not exist is ignored without a message.
		if (input.exists() == false) {
			return;
		}
		if (input.isDirectory()) {
			checkDirectory(input);
		} else {
			checkFile(input);
		}
	}

	/**
	 * Recursively check all files in the directory
	 * @param directory
	 */
	private static void checkDirectory(File directory) {
		
		File [] entries = directory.listFiles();
		// listFiles returns null on an I/O error, so that directory is skipped.
		if (entries == null) {
			return;
		}
		
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].isDirectory()) {
				checkDirectory(entries[i]);
			}
			else {
				checkFile(entries[i]);
			}
		}
		
	}

	/**
	 * Only handle xml files for checking
	 * @param file
	 */ 
	private static void checkFile(File file) {
				
		if (!file.exists()) {
			return;
		}
		
		// The extension test ignores case. Files that are not XML are skipped without any output.
		if (file.getName().toLowerCase().endsWith(".xml")) {
			try {
				// parse the file
				XMLReader.parseFile(file.getAbsolutePath());
				System.out.println("XMLChecker: XML test successful: " + file.getAbsolutePath());
			} catch (Exception e) {
				System.out.println("XMLChecker: XML error found in: " + file.getAbsolutePath());
				e.printStackTrace(System.out);
			}
		}
	}

	/**
	 * Main call to check the xml files
	 * @param args
	 */
	public static void main(String[] args) 	{
	  
	  if ((args.length != 0) && (args[0] != null)) {
	  	checkXML(args[0]);
	  } else {
	    System.out.print("Usage: com.ibm.eclipse.help.tools.XMLChecker <file_or_directory>");
	  }
	}	
}
