package com.ibm.eclipse.help.tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Counts <anchor> elements in one TOC file by their id. The output lists only the ids that repeat,
 * one "id|extra" line each.
 */
public class TOCAnchorCounter {
	
	private Hashtable anchor_counts;
	
	/**
	 * Constructor for TOCAnchorCounter.
	 */
	public TOCAnchorCounter(String file) throws Exception {
		super();
		Document doc = XMLReader.parseFile(file);
		anchor_counts = new Hashtable();
		countAnchors(doc);
	}
	
	/**
	 * Method countAnchors.  Finds and counts <anchor> nodes
	 * @param n
	 */
	private void countAnchors(Node n) {

			// Count each anchor by its id
			if(n.getNodeName().equalsIgnoreCase("anchor")) {
				Element e = (Element)n;
				String anchorId = e.getAttribute("id");
				
				Integer i = (Integer)anchor_counts.get(anchorId);
				// The first time an id is seen, it stores 1.
				if((i == null) || (i.intValue() == 0)) {
					anchor_counts.put(anchorId, new Integer(1));
				}
				else {
					int val = i.intValue() + 1;
					anchor_counts.remove(anchorId);
					anchor_counts.put(anchorId, new Integer(val));
				}
			}
			// Only descend into nodes that are Element type
			NodeList nl = n.getChildNodes();
			// Only element children are visited, so anchors at any depth below the root are found.
			for(int x = 0, size = nl.getLength(); x < size; x++) {
				Node child = nl.item(x);
				if(child.getNodeType() == Node.ELEMENT_NODE) {
					countAnchors(child);
				}
			}
	}
	
	/**
	 * Method printOutputFile.
	 * @param file
	 */
	public void printOutputFile(String file) throws Exception {
		
		// overwrite the output file
		File f = new File(file);
		if(f.exists()) {
			f.delete();
		}
		f.createNewFile();
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF-8"));
		
		String buf = "";
		Enumeration key = anchor_counts.keys();
		Enumeration value = anchor_counts.elements();
		// Keys and values are advanced together, one step each per pass, so each count stays
		// paired with its id. The else branch advances the key for ids that are skipped.
		while(key.hasMoreElements()) {
			
			int val = ((Integer)value.nextElement()).intValue();
			
			if(val > 1) {
				// Writes the number of extra occurrences: an id seen 3 times gives "id|2". Ids
				// seen once are left out, so an empty file means no id repeats.
				buf+=key.nextElement()+"|"+(val-1)+"\n";	
			}
			else {
				key.nextElement();
			}
		}
		
		bw.write(buf);
		bw.close();
	}
	/**
	 * Method main.  
	 * Counts "anchor" tags in a TOC and, if an output file is given, writes 
	 * for each anchor id that occurs more than once how many more times it occurs.
	 * 
	 * @param String args[0] - TOC File to parse
	 * 
	 * OR
	 * 
	 * @param String args[0] - TOC File to parse
	 * @param String args[1] - Output file with the anchor counts
	 */
	public static void main(String[] args) {
		
		if(args.length == 1) {
			try {
				// With no output file, the counts are built and then discarded.
				new TOCAnchorCounter(args[0]);
			}
			catch(Exception e) {
				System.out.println("TOCAnchorCounter failed: ");
				e.printStackTrace();
			}
		}
		else if(args.length == 2) {
			try {

				TOCAnchorCounter tac = new TOCAnchorCounter(args[0]);
				tac.printOutputFile(args[1]);
			}
			catch(Exception e) {
				System.out.println("TOCAnchorCounter failed: ");
				e.printStackTrace();
			}	
		}
		else {
			System.out.println("usage: java TOCAnchorCounter <toc_file> <output_file--optional>");
		}		
	}
}
