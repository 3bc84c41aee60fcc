/*
 * Runs PluginManifestGenerator.main on a folder and checks the plugin.xml it writes. Every xml
 * file that carries the org.eclipse.help.toc NLS type becomes a toc entry, other xml files are
 * skipped, and an existing manifest keeps its child elements.
 */
package com.ibm.eclipse.help.tools;

import static com.ibm.eclipse.help.tools.TestFiles.read;
import static com.ibm.eclipse.help.tools.TestFiles.write;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PluginManifestGeneratorTest {

	/**
	 * The NLS processing instruction marks a file as a toc; the label content does not matter.
	 */
	private static final String TOC = "<?xml version=\"1.0\"?><?NLS TYPE=\"org.eclipse.help.toc\"?><toc label=\"T\"/>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void listsTheTocFilesWithNoTocAsPrimary() throws Exception {
		File dir = folder.getRoot();
		write(dir, "a_toc.xml", TOC);
		// no_toc.xml is the file expected to be marked primary.
		write(dir, "no_toc.xml", TOC);
		write(dir, "other.xml", "<other/>");

		PluginManifestGenerator.main(new String[] {dir.getPath(), "com.ex.doc", "1.0.2"});

		String plugin = read(new File(dir, "plugin.xml"));
		assertTrue(plugin, plugin.contains("id=\"com.ex.doc\"\n\tname=\"com.ex.doc\"\n\tversion=\"1.0.2\""));
		assertTrue(plugin, plugin.contains("<toc file=\"a_toc.xml\" extradir=\".\" />"));
		// Entries carry extradir="." by default, and only no_toc.xml carries primary.
		assertTrue(plugin, plugin.contains("<toc file=\"no_toc.xml\" extradir=\".\" primary=\"true\" />"));
		assertFalse(plugin, plugin.contains("other.xml"));
	}

	@Test
	public void writesNoExtradirWhenAskedNot() throws Exception {
		write(folder.getRoot(), "a_toc.xml", TOC);

		// A fourth argument, no_extradir, drops the extradir attribute.
		PluginManifestGenerator.main(new String[] {folder.getRoot().getPath(), "com.ex.doc", "1.0", "no_extradir"});

		assertTrue(read(new File(folder.getRoot(), "plugin.xml")).contains("<toc file=\"a_toc.xml\" />"));
	}

	@Test
	public void updatesAnExistingPluginXml() throws Exception {
		write(folder.getRoot(), "plugin.xml", "<plugin id=\"old\" name=\"old\" version=\"0.1\"><keep/></plugin>");

		PluginManifestGenerator.main(new String[] {folder.getRoot().getPath(), "com.ex.new", "2.0"});

		String plugin = read(new File(folder.getRoot(), "plugin.xml"));
		// Only id, name and version change and the keep element survives, so the file is edited,
		// not replaced.
		assertTrue(plugin, plugin.contains("<plugin id=\"com.ex.new\" name=\"com.ex.new\" version=\"2.0\"><keep/>"));
	}
}
