/*
 * Runs XMLChecker.main over a folder tree and checks the printed report. Each well-formed .xml
 * file, including those in subfolders, gets a success line, and a malformed one gets an error line
 * plus the SAXParseException.
 */
package com.ibm.eclipse.help.tools;

import static com.ibm.eclipse.help.tools.TestFiles.printed;
import static com.ibm.eclipse.help.tools.TestFiles.write;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLCheckerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void reportsEachXmlFileAsParsedOrNamesItsError() throws Exception {
		File dir = folder.getRoot();
		File good = write(dir, "sub/good.xml", "<a/>");
		File bad = write(dir, "bad.xml", "<a>");
		// Same malformed content, but not an .xml file, so it must not be reported.
		write(dir, "notes.txt", "<a>");

		String out = printed(() -> XMLChecker.main(new String[] {dir.getPath()}));

		assertTrue(out, out.contains("XMLChecker: XML test successful: " + good.getAbsolutePath()));
		assertTrue(out, out.contains("XMLChecker: XML error found in: " + bad.getAbsolutePath()));
		assertTrue(out, out.contains("SAXParseException"));
		assertTrue(out, !out.contains("notes.txt"));
	}
}
