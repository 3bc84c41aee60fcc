/*
 * Runs TOCFileCopier.main with a book folder and a list of toc|count lines. It expects count
 * numbered copies of each listed toc, each with a link_to anchor that names the copy.
 */
package com.ibm.eclipse.help.tools;

import static com.ibm.eclipse.help.tools.TestFiles.read;
import static com.ibm.eclipse.help.tools.TestFiles.write;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TOCFileCopierTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void copiesListedTocFilesWithNumberedLinks() throws Exception {
		File dir = folder.newFolder("rzabc");
		String toc = "<?xml version=\"1.0\"?><?NLS TYPE=\"org.eclipse.help.toc\"?>"
				+ "<toc label=\"A\" link_to=\"../main_toc.xml#rzabc/a_toc.xml\"/>";
		write(dir, "a_toc.xml", toc);
		write(dir, "b_toc.xml", toc);
		// a_toc.xml gets two copies and b_toc.xml none; the line without a pipe is expected to be
		// skipped.
		File list = write(folder.getRoot(), "list.txt", "rzabc/a_toc.xml|2\nrzabc/b_toc.xml|0\nno count\n");

		TOCFileCopier.main(new String[] {dir.getPath(), list.getPath()});

		// Copies are numbered from 1, and the link_to path is rewritten to the copy's own name.
		assertTrue(read(new File(dir, "a_toc1.xml")).contains("link_to=\"../main_toc.xml#rzabc/a_toc1.xml\""));
		assertTrue(read(new File(dir, "a_toc2.xml")).contains("link_to=\"../main_toc.xml#rzabc/a_toc2.xml\""));
		// A count of 2 stops at a_toc2.xml, and a count of 0 makes no copy at all.
		assertFalse(new File(dir, "a_toc3.xml").exists());
		assertFalse(new File(dir, "b_toc1.xml").exists());
	}

	@Test
	public void copiesInAFolderWhosePathHasASpace() throws Exception {
		// The parent folder name holds a space, which the tool must keep when it reads and writes.
		File dir = folder.newFolder("my docs", "rzabc");
		write(dir, "a_toc.xml", "<?NLS TYPE=\"org.eclipse.help.toc\"?><toc label=\"A\" link_to=\"../main_toc.xml#rzabc/a_toc.xml\"/>");
		File list = write(folder.getRoot(), "list.txt", "rzabc/a_toc.xml|1\n");

		TOCFileCopier.main(new String[] {dir.getPath(), list.getPath()});

		assertTrue(read(new File(dir, "a_toc1.xml")).contains("link_to=\"../main_toc.xml#rzabc/a_toc1.xml\""));
	}

	@Test
	public void failsForAMissingListFile() throws Exception {
		String missing = new File(folder.getRoot(), "missing.txt").getPath();

		// A missing list file makes main throw FileNotFoundException.
		assertThrows(FileNotFoundException.class, () -> TOCFileCopier.main(new String[] {folder.getRoot().getPath(), missing}));
	}
}
