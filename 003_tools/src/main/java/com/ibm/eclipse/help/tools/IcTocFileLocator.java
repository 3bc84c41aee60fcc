package com.ibm.eclipse.help.tools;

import java.io.File;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Finds the IC navigation toc files in a directory
 */
public class IcTocFileLocator {

	public static File[] getTocFiles(String base_dir) throws Exception {
		// listFiles returns null when base_dir is not a readable directory, and that case yields
		// an empty array.
		File[] dir_files = new File(base_dir).listFiles();
		Vector toc_vec = new Vector();
		if (dir_files != null) {
			for (int i = 0; i < dir_files.length; i++) {
				// Only names ending in ".xml" (case-sensitive) are parsed at all.
				if (dir_files[i].getName().endsWith(".xml") && isTocFile(dir_files[i]))
					toc_vec.add(dir_files[i]);
			}
		}

		File[] toc_files = new File[toc_vec.size()];
		for (int i = 0; i < toc_vec.size(); i++) {
			toc_files[i] = (File) toc_vec.get(i);
		}
		return toc_files;
	}

	/*
	 * A toc file has an icview or article element as its root element;
	 * files that cannot be parsed are not toc files
	 */
	private static boolean isTocFile(File xml_file) {
		try {
			Element root = XMLReader.parseFile(xml_file.getAbsolutePath()).getDocumentElement();
			if (root.getNodeName().equalsIgnoreCase("icview") || root.getNodeName().equalsIgnoreCase("article"))
				return true;
			return false;
		} catch (Exception e) {
			// Any parse failure counts as "not a toc", so unreadable files are skipped without
			// notice.
			return false;
		}
	}
}
