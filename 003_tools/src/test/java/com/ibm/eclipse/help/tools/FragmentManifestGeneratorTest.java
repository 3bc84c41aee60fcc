/*
 * Runs FragmentManifestGenerator.main with a folder, plug-in id, version and locale. It then reads
 * back the fragment.xml written there, first from scratch and then over an existing file.
 */
package com.ibm.eclipse.help.tools;

import static com.ibm.eclipse.help.tools.TestFiles.read;
import static com.ibm.eclipse.help.tools.TestFiles.write;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FragmentManifestGeneratorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesTheFragmentOfALanguage() throws Exception {
		// pt_BR gives the id com.ex.doc.pt.BR, with the underscore turned into a dot. A fresh file
		// names plug-in version 1.0.0, not the given version.
		FragmentManifestGenerator.main(new String[] {folder.getRoot().getPath(), "com.ex.doc", "1.0.2", "pt_BR"});

		String fragment = read(new File(folder.getRoot(), "fragment.xml"));
		assertTrue(fragment, fragment.contains("name=\"com.ex.doc.pt.BR\"\n\tid=\"com.ex.doc.pt.BR\"\n\tversion=\"1.0.2\""
				+ "\n\tplugin-id=\"com.ex.doc\"\n\tplugin-version=\"1.0.0\""));
	}

	@Test
	public void updatesAnExistingFragmentXml() throws Exception {
		write(folder.getRoot(), "fragment.xml", "<fragment id=\"old\" name=\"old\" version=\"0.1\" plugin-id=\"old\"/>");

		// Over an existing file the attributes are rewritten in place, and both plugin-version and
		// version take the given 1.1.0.
		FragmentManifestGenerator.main(new String[] {folder.getRoot().getPath(), "com.ex.doc", "1.1.0", "ja"});

		String fragment = read(new File(folder.getRoot(), "fragment.xml"));
		assertTrue(fragment, fragment.contains("<fragment id=\"com.ex.doc.ja\" name=\"com.ex.doc.ja\" "
				+ "plugin-id=\"com.ex.doc\" plugin-version=\"1.1.0\" version=\"1.1.0\"/>"));
	}

	@Test
	public void failsForAMissingFolder() throws Exception {
		String missing = new File(folder.getRoot(), "missing").getPath();

		// A folder that does not exist makes main throw; any Exception type passes.
		assertThrows(Exception.class, () -> FragmentManifestGenerator.main(new String[] {missing, "com.ex.doc", "1.0.2", "pt_BR"}));
	}
}
