/*
 * Runs RedirectPropertiesGenerator.main on the URL of an info folder and checks the redirect.xml
 * written for each book named in books.properties.
 */
package com.ibm.eclipse.help.tools;

import static com.ibm.eclipse.help.tools.TestFiles.read;
import static com.ibm.eclipse.help.tools.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RedirectPropertiesGeneratorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesARedirectTableForEachBook() throws Exception {
		File info = folder.newFolder("info");
		// Each line is source|destination. The first folder of the source, after an optional info/
		// prefix, names the book and is removed from the source; an info/ prefix is also removed
		// from the destination. A line whose source has no folder, or that has no pipe, writes
		// nothing.
		write(info, "books.properties", "info/rzabc/old.htm|../rzxyz/new.htm\nrzabc/dir/*|http://example.org/dir/*\n"
				+ "rzdef/a.htm|info/rzdef/b.htm\nnobook|x\nno pipe\n");

		// The folder is passed as a file: URL string, not as a plain path.
		RedirectPropertiesGenerator.main(new String[] {info.toURI().toString()});

		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<redirect_table>\n"
				+ "\t<redirect source=\"old.htm\" destination=\"../rzxyz/new.htm\"/>\n"
				+ "\t<redirect source=\"dir/*\" destination=\"http://example.org/dir/*\"/>\n</redirect_table>\n",
				read(new File(info, "rzabc/redirect.xml")));
		assertTrue(read(new File(info, "rzdef/redirect.xml")).contains("<redirect source=\"a.htm\" destination=\"rzdef/b.htm\"/>"));
		// nobook has no folder part, so no book folder is created for it.
		assertFalse(new File(info, "nobook").exists());
	}

	@Test
	public void failsWithoutBooksProperties() throws Exception {
		String info = folder.newFolder("info").toURI().toString();

		// An info folder without books.properties makes main throw FileNotFoundException.
		assertThrows(FileNotFoundException.class, () -> RedirectPropertiesGenerator.main(new String[] {info}));
	}
}
