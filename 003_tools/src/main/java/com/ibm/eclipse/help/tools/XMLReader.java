package com.ibm.eclipse.help.tools;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Reads xml files into a DOM tree
 */
public class XMLReader {

	/**
	 * Parses the file; malformed xml throws.
	 * @param file - a file path or a file: URL
	 * @return Document -- the DOM tree of the file
	 * @throws Exception
	 */
	public static Document parseFile(String file) throws Exception {

		if (file.startsWith("file:")) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		}
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file));
	}
}
