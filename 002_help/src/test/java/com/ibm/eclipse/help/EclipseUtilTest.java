/*
 * Checks EclipseUtil.findNLFileInEclipse, which should return a URL for a plug-in file. It
 * searches the nl folders of the plug-in and its fragments from the most specific locale down, and
 * looks inside doc.zip archives last. The setup adds three archives: one under the plug-in's
 * nl/de, one under the fragment's nl/fr, and one at the plug-in root.
 */
package com.ibm.eclipse.help;

import static com.ibm.eclipse.help.DocPlugin.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EclipseUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void install() throws Exception {
		DocPlugin doc = new DocPlugin(folder.getRoot());
		new File(doc.plugin, "nl/de").mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(doc.plugin, "nl/de/doc.zip")));
		zip.putNextEntry(new ZipEntry("zipped.html"));
		zip.write("zipped".getBytes("UTF-8"));
		zip.close();
		new File(doc.fragment, "nl/fr").mkdirs();
		zip = new ZipOutputStream(new FileOutputStream(new File(doc.fragment, "nl/fr/doc.zip")));
		zip.putNextEntry(new ZipEntry("z.html"));
		zip.write("fragment zipped".getBytes("UTF-8"));
		zip.close();
		zip = new ZipOutputStream(new FileOutputStream(new File(doc.plugin, "doc.zip")));
		zip.putNextEntry(new ZipEntry("en.html"));
		zip.write("zipped en".getBytes("UTF-8"));
		zip.close();
	}

	private String find(String path, String locale) throws Exception {
		URL url = EclipseUtil.findNLFileInEclipse("com.ex.doc", path, locale);
		// A null URL means nothing was found and becomes null; otherwise the file's text is
		// returned.
		return url == null ? null : read(url.openStream());
	}

	@Test
	public void findsTheFileForALocale() throws Exception {
		assertEquals("de_DE index", find("index.html", "de_DE"));
		assertEquals("de index", find("index.html", "de_CH"));
		// No nl/fr folder holds index.html, so the root copy wins. en_US behaves the same because
		// nl/en has no index.html.
		assertEquals("root index", find("index.html", "fr_FR"));
		assertEquals("root index", find("index.html", "en_US"));
		// The fragment's nl/de/AT folder is searched for de_AT.
		assertEquals("fragment de_AT", find("frag.html", "de_AT"));
		// A path starting with ../ reaches a file of another plug-in.
		assertEquals("other target", find("../other.plugin/target.html", "de_DE"));
	}

	@Test
	public void findsTheFileInsideDocZipLast() throws Exception {
		// de_CH falls back to nl/de, where this file exists only inside doc.zip.
		assertEquals("zipped", find("zipped.html", "de_CH"));
		assertEquals("fragment zipped", find("z.html", "fr_FR"));
		// The doc.zip at the plug-in root serves en_US.
		assertEquals("zipped en", find("en.html", "en_US"));
		assertNull(find("missing.html", "de_DE"));
	}
}
