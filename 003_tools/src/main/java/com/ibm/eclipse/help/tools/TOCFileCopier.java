package com.ibm.eclipse.help.tools;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.util.Hashtable;

/**
 * Makes numbered copies of TOC files, each with its link_to renumbered to match.
 */
public class TOCFileCopier {
	
	/**
	 * Maps "parentdir/file.xml" keys to the number of copies to make.
	 */
	private Hashtable ht;

	/**
	 * Constructor
	 */
	public TOCFileCopier() {
		// Built-in list, used when no list file is given.
		ht = new Hashtable();
		ht.put("rzajr/rzajrmst02_toc.xml", new Integer(1));
		ht.put("rzaj4/rzaj4toc_toc.xml", new Integer(1));
		ht.put("rzajb/rzajbtoc_toc.xml", new Integer(2));
		ht.put("rzaik/rzaik02_toc.xml", new Integer(1));
		ht.put("rzahz/rzahztoc_toc.xml", new Integer(2));
		ht.put("rzahu/rzahu02_toc.xml", new Integer(1));
		ht.put("rzaie/rzaiemst02_toc.xml", new Integer(2));
		ht.put("rzahy/rzahymst02_toc.xml", new Integer(1));
		ht.put("rbapk/rbapkmst02_toc.xml", new Integer(1));
		ht.put("rzamj/rzamjxmltoc_toc.xml", new Integer(1));
		ht.put("rzakh/rzakh.xml", new Integer(1));
		ht.put("rzajc/rzajc02_toc.xml", new Integer(1));
		ht.put("rzaja/rzajatoc_toc.xml", new Integer(2));
		ht.put("rzahq/rzahq00002_toc.xml", new Integer(1));
		ht.put("rzalc/rzalctoc_toc.xml", new Integer(1));
		ht.put("rzalv/rzalv.xml", new Integer(2));
		ht.put("rzai1/rzai100002_toc.xml", new Integer(1));
		ht.put("rzalz/rzalzmst02_toc.xml", new Integer(1));
		ht.put("rzain/rzain02_toc.xml", new Integer(1));
		ht.put("rzam5/rzam5toc_toc.xml", new Integer(1));
		ht.put("rzamz/rzamztoc_toc.xml", new Integer(1));
	}
	
	/**
	 * Constructor
	 * @param listFile - String name of list file to read
	 */
	public TOCFileCopier(String listFile) throws Exception {
		ht = new Hashtable();
		File f = new File(listFile);
		BufferedReader br = new BufferedReader(new InputStreamReader(f.toURL().openStream(), "UTF-8"));
		String line = "";
		while( (line = br.readLine()) != null) {
			
			// The last '|' splits the name from the count, so names may contain '|'. A count that
			// is not an integer throws NumberFormatException and ends the read. A repeated name
			// keeps the later count.
			int index = line.lastIndexOf("|");
			// If there is no | throw out the line
			if(index != -1) {
				String param = line.substring(0, index);
				ht.put(param, new Integer(line.substring(index+1)));
			}
		}
		br.close();
	}
	
	/**
	 * Copies the toc files that are listed with a copy count.
	 * @param inPath - Top level directory that contains all the toc files to modify
	 */
	public void copyTOCFiles(File inPath) throws Exception {
		// Only files directly in inPath that pass TocFileLocator's check are considered.
		File[] fa = TocFileLocator.getTocFiles(inPath);
		
		// get file names
		for(int i = 0; i < fa.length; i++) {
			
			String key = getShortFilename(fa[i].toURL());
			
			// See if the file is specified in the list.
			Integer val = (Integer)ht.get(key);
			
			// If the file is not in the list, go on to the next file
			if((val == null) || (val.intValue() == 0)) {
				continue;
			}
			else {
				// Copy the file once per count, appending the copy number
				// to the file name
				for(int j = 1; j < val.intValue() + 1; j++) {
					
					// Copies are numbered 1..count: dir/x_toc.xml with count 2 yields
					// dir/x_toc1.xml and dir/x_toc2.xml beside it. Existing files with those names
					// are overwritten.
					String templateFile = fa[i].toURI().toURL().toString();
					String tempFile = templateFile.substring(0, templateFile.lastIndexOf(".")) + j + templateFile.substring(templateFile.lastIndexOf("."));
					URL copyFilePath = new URL(tempFile);
					
					// The copy must exist before its link_to can be rewritten with the same number
					// j.
					copyFile(fa[i].toURL(), copyFilePath);
					
					// set proper link value
					TocFileLinker.incrementLinkHeader(new File(new URI(copyFilePath.toString())), j);
				}
			}
		}
	}
	
	/**
	 * Copies the file at one URL to another
	 * @param inFile - URL path to original file
	 * @param outFile - URL to new file
	 */
	private void copyFile(URL inFile, URL outFile) throws Exception {

		BufferedInputStream br = new BufferedInputStream(inFile.openStream());

		// When available() reports nothing, no output file is written.
		if(br.available() > 0) {
			
			File f = new File(new URI(outFile.toString()));
			FileOutputStream bw = new FileOutputStream(f, false);

			int numRead = 0;
			byte[] buf = new byte[2048];
			// read returns -1 at end of stream, which ends the loop.
			while( (numRead = br.read(buf)) > 0) {
				
				bw.write(buf, 0, numRead);
				bw.flush();
			}
			bw.close();
		}
		
		br.close();
		
		System.out.println("TOCFileCopier: copied file: " + inFile + " to " + outFile);
	}
	
	/**
	 * Method getShortFilename.  Create a short file name (parent directory 
	 * and file name) from the given url, used as key into the list
	 * @param filePath - URL to reduce
	 * @return String - shorted file name
	 */
	private String getShortFilename(URL filePath) {
	
		String path = filePath.toString();
		// Keeps the last two path segments: .../dir/a_toc.xml gives "dir/a_toc.xml", the form of
		// the list keys.
		String fileToReplace = path.substring(path.lastIndexOf("/", path.lastIndexOf("/")-1)+1);
		String dir = null;
		
		// Get rid of anchors
		if(fileToReplace.indexOf("#") != -1) {
			// If the result contains '#', only the text before its first '/' is kept.
			dir = fileToReplace.substring(0, fileToReplace.indexOf("/"));
			fileToReplace = dir;
		}
		return fileToReplace;
	}
	
	/**
	 * Method main. 
	 * Finds toc files in a particular directory and copies them.
	 * 
	 * @param args[0] - Top level directory containing toc files
	 * 
	 * OR
	 * 
	 * @param args[0] - Top level directory containing toc files
	 * @param args[1] - Path to file containing toc names and the number of 
	 * 					 times to copy them
	 */
	public static void main(String[] args) throws Exception {
		
		if(args.length > 0) {
			
			if(args.length == 1) {
				try {
					TOCFileCopier tfc = new TOCFileCopier();
					tfc.copyTOCFiles(new File(args[0]));
				}
				catch(Exception e) {
					System.out.println("TOCFileCopier failed: ");
					e.printStackTrace();
					// Rethrown after logging so the process ends with an error.
					throw e;
				}
			}
			else if(args.length == 2) {
				try {
					TOCFileCopier tfc = new TOCFileCopier(args[1]);
					tfc.copyTOCFiles(new File(args[0]));
				}
				catch(Exception e) {
					System.out.println("TOCFileCopier failed: ");
					e.printStackTrace();
					throw e;
				}
			}
		}
		else {
			System.out.println("usage: java com.ibm.eclipse.help.tools.TOCFileCopier <directory> <list_file (optional)>");
		}
	}
}
