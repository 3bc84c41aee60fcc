/*
 * Runs XML2TOC.main on a temporary folder and checks the files it writes and removes. Each
 * navigation file becomes a _toc.xml file, which can be linked to a parent table of contents. A
 * folder with no usable navigation file gets a placeholder no_toc.xml instead.
 */
package com.ibm.eclipse.help.tools;

import static com.ibm.eclipse.help.tools.TestFiles.read;
import static com.ibm.eclipse.help.tools.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XML2TOCTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void turnsNavigationFilesIntoTocFiles() throws Exception {
		File dir = folder.newFolder("rzabc");
		// Expected mapping: the toc label comes from shorttitle. The package href is objlist plus
		// filename, giving ../rzabc/overview.htm. Articles with installed="no" or
		// display="nodisplay" are dropped. The tocinfo path ../rzxyz/rzxyz_toc.xml becomes the
		// anchor id rzxyz/rzxyz_toc.xml.
		write(dir, "rzabcnav.xml", "<icview><package objlist=\"/rzabc/\"><title>Networking</title>"
				+ "<shorttitle>Net</shorttitle><filename>overview.htm</filename>"
				+ "<article><title>TCP &amp; IP</title><filename>tcp.htm</filename></article>"
				+ "<article installed=\"no\"><title>Hidden</title></article>"
				+ "<article display=\"nodisplay\"><title>Not shown</title></article>"
				+ "<article><title>More</title><tocinfo tocfile=\"../rzxyz/rzxyz_toc.xml\"/></article>"
				+ "</package></icview>");
		write(dir, "rzabcnav.txt", "source text");
		// An absolute URL given as filename is expected to pass through unchanged as the href.
		write(dir, "rzabcart.xml", "<article filename=\"http://example.org/a.htm\"><title>Remote</title></article>");

		XML2TOC.main(new String[] {dir.getPath()});

		assertFalse(new File(dir, "rzabcnav.xml").exists());
		assertFalse(new File(dir, "rzabcnav.txt").exists());
		String toc = read(new File(dir, "rzabcnav_toc.xml"));
		assertTrue(toc, toc.contains("<?NLS TYPE=\"org.eclipse.help.toc\"?>"));
		assertTrue(toc, toc.contains("<toc label=\"Net\" >"));
		assertTrue(toc, toc.contains("<topic label=\"Net\" href=\"../rzabc/overview.htm\" >\n"
				+ "\t<topic label=\"TCP &amp; IP\" href=\"tcp.htm\" >\n\t</topic>\n"
				+ "\t<anchor id=\"rzxyz/rzxyz_toc.xml\" /> \n</topic>"));
		assertFalse(toc, toc.contains("Hidden") || toc.contains("Not shown"));
		assertTrue(read(new File(dir, "rzabcart_toc.xml")).contains("href=\"http://example.org/a.htm\""));
		assertEquals(2, TocFileLocator.getTocFiles(dir).length);
	}

	@Test
	public void linksTocFilesToTheParentNavigationFile() throws Exception {
		File dir = folder.newFolder("rzabc");
		write(dir, "rzabcnav.xml", "<icview><package><title>Net</title></package></icview>");

		XML2TOC.main(new String[] {dir.getPath(), "parent\\rzmain.xml"});

		assertTrue(read(new File(dir, "rzabcnav_toc.xml"))
				.contains("link_to=\"../parent/rzmain_toc.xml#rzabc/rzabcnav_toc.xml\""));
	}

	@Test
	public void writesNoTocForAFolderWithoutNavigationFiles() throws Exception {
		File dir = folder.newFolder("empty");
		// The malformed file is not taken as a navigation file, so it must survive the run.
		write(dir, "broken.xml", "<icview>");

		XML2TOC.main(new String[] {dir.getPath()});

		assertTrue(read(new File(dir, "no_toc.xml")).contains("<toc label=\"No Toc\">"));
		assertTrue(new File(dir, "broken.xml").exists());
	}
}
