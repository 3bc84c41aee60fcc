/*
 * Runs TOCAnchorCounter.main on a toc file and checks that the output file lists each repeated
 * anchor id with its count of extra occurrences, one id|count line each, in any order.
 */
package com.ibm.eclipse.help.tools;

import static com.ibm.eclipse.help.tools.TestFiles.read;
import static com.ibm.eclipse.help.tools.TestFiles.write;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TOCAnchorCounterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesHowManyMoreTimesEachAnchorOccurs() throws Exception {
		File toc = write(folder.getRoot(), "toc.xml", "<toc><anchor id=\"a\"/><topic><anchor id=\"a\"/>"
				+ "<anchor id=\"once\"/><topic><anchor id=\"a\"/><anchor id=\"c\"/><anchor id=\"c\"/></topic></topic></toc>");
		File out = new File(folder.getRoot(), "anchors.txt");

		TOCAnchorCounter.main(new String[] {toc.getPath(), out.getPath()});

		// a occurs three times and c twice, which gives a|2 and c|1; once occurs only once and is
		// left out. Sets compare the lines regardless of order.
		assertEquals(new HashSet(Arrays.asList("a|2", "c|1")), new HashSet(Arrays.asList(read(out).split("\n"))));
	}
}
