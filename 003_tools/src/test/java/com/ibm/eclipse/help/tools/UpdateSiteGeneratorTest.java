/*
 * Builds a site folder of plug-in jars, runs UpdateSiteGenerator.main on it with a language list
 * and an UpdateSite.xml, and inspects the feature jars and site.xml it writes. The fixture has a
 * navigation plug-in com.ex.nav with a German fragment, two versions of com.ex.net and a German
 * fragment com.ex.net.de. With these the tests check version choice, labels from navigation and
 * toc files, and per-language fragment features. They also check the errors for unused or missing
 * plug-ins and for undefined topics.
 */
package com.ibm.eclipse.help.tools;

import static com.ibm.eclipse.help.tools.TestFiles.printed;
import static com.ibm.eclipse.help.tools.TestFiles.read;
import static com.ibm.eclipse.help.tools.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ibm.ua.util.JarUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Scanner;
import java.util.jar.JarFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdateSiteGeneratorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Site root holding plugins and, after a run, the features folder and site.xml.
	 */
	private File site;

	/**
	 * Writes plugins/name.jar holding the entries, given as name and text pairs
	 */
	private void jar(String name, String... entries) throws Exception {
		// Each jar gets a fresh temporary folder, so entries with the same name in different jars
		// do not overwrite each other before packing.
		File dir = folder.newFolder();
		Hashtable files = new Hashtable();
		// entries must have an even length; an odd count reads past the end and throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < entries.length; i += 2) {
			files.put(entries[i], write(dir, entries[i], entries[i + 1]));
		}
		JarUtil.create(new File(site, "plugins/" + name + ".jar"), files);
	}

	private String feature(String jarName) throws Exception {
		JarFile jar = new JarFile(new File(site, "features/" + jarName));
		try {
			// The \\A delimiter makes next return the whole feature.xml; the jar is closed in
			// finally once the text is read.
			return new Scanner(jar.getInputStream(jar.getEntry("feature.xml")), "UTF-8").useDelimiter("\\A").next();
		} finally {
			jar.close();
		}
	}

	private String generate(String languages, String updateSite) throws Exception {
		File file = write(folder.getRoot(), "UpdateSite.xml", updateSite);
		// The arguments are the site folder, a comma list of languages and the UpdateSite.xml
		// path. The output is captured and returned instead of printed.
		return printed(() -> UpdateSiteGenerator.main(new String[] {site.getPath(), languages, file.getPath()}));
	}

	@Before
	public void plugins() throws Exception {
		site = folder.newFolder("site");
		new File(site, "plugins").mkdir();
		// com.ex.nav has a toc.xml navigation file whose one topic, labelled Networking, links to
		// net.htm of com.ex.net.
		jar("com.ex.nav_1.0.0", "plugin.xml", "<plugin id=\"com.ex.nav\"/>", "toc.xml",
				"<toc label=\"Example Docs\"><topic label=\"Networking\" href=\"../com.ex.net/net.htm\"/></toc>");
		// The German navigation toc gives the same href a German label.
		jar("com.ex.nav.de_1.0.0", "nl/de/toc.xml",
				"<toc label=\"Beispiele\"><topic label=\"Netzwerk\" href=\"../com.ex.net/net.htm\"/></toc>");
		String netPlugin = "<plugin><extension point=\"org.eclipse.help.toc\"><toc file=\"net_toc.xml\"/></extension></plugin>";
		// Both net versions declare the same toc extension and differ in their toc label, so the
		// label shows which version was chosen.
		jar("com.ex.net_1.1.0", "plugin.xml", netPlugin, "net_toc.xml", "<toc label=\"Old Guide\"/>");
		jar("com.ex.net_1.2.0", "plugin.xml", netPlugin, "net_toc.xml", "<toc label=\"Networking Guide\"/>");
		// The fragment's version, 1.2.3, is higher than its host's.
		jar("com.ex.net.de_1.2.3", "nl/de/net_toc.xml", "<toc label=\"Netzwerkhandbuch\"/>");
	}

	@Test
	public void writesFeaturesForEachLanguageAndTheSiteXml() throws Exception {
		// Three features: com.ex.nav marked required, com.ex.net labelled through its href in the
		// nav toc, and com.ex.given with a label of its own.
		generate("en,de", "<site nav=\"toc.xml\" navplugin=\"com.ex.nav\">"
				+ "<feature id=\"com.ex.nav\" required=\"true\"><plugin id=\"com.ex.nav\"/></feature>"
				+ "<feature id=\"com.ex.net\" href=\"../com.ex.net/net.htm\"><plugin id=\"com.ex.net\"/></feature>"
				+ "<feature id=\"com.ex.given\" label=\"Given label\"><plugin id=\"com.ex.net\" default=\"true\"/></feature>"
				+ "</site>");

		String[] features = new File(site, "features").list();
		Arrays.sort(features);
		assertEquals(Arrays.asList("com.ex.given.de_1.2.3.jar", "com.ex.given_1.2.0.jar", "com.ex.nav.de_1.0.0.0.jar",
				"com.ex.nav_1.0.0.jar", "com.ex.net.de_1.2.3.0.jar", "com.ex.net_1.2.0.jar"),
				Arrays.asList(features));
		String net = feature("com.ex.net_1.2.0.jar");
		// The label Networking comes from the nav toc topic whose href matches the feature's href.
		assertTrue(net, net.contains("id=\"com.ex.net\"\n    label=\"Networking\"\n    version=\"1.2.0\">"));
		assertTrue(net, net.contains("       id=\"com.ex.net\"\n       download-size=\""));
		String netDe = feature("com.ex.net.de_1.2.3.0.jar");
		// The German feature's label comes from the German navigation toc.
		assertTrue(netDe, netDe.contains("label=\"Netzwerk\""));
		assertTrue(netDe, netDe.contains("id=\"com.ex.net.de\"\n       download-size="));
		// In the German feature, the entry named com.ex.net is listed with sizes of 0 and version
		// 1.2.3.0.
		assertTrue(netDe, netDe.contains("id=\"com.ex.net\"\n       download-size=\"0\"\n       install-size=\"0\"\n       version=\"1.2.3.0\""));
		assertTrue(feature("com.ex.nav.de_1.0.0.0.jar").contains("label=\"Beispiele\""));
		assertTrue(feature("com.ex.given_1.2.0.jar").contains("label=\"Given label\""));
		String siteXml = read(new File(site, "site.xml"));
		// The required feature goes in the required category, the German net feature in optional,
		// and both categories are defined.
		assertTrue(siteXml, siteXml.contains("<feature url=\"features/com.ex.nav_1.0.0.jar\" id=\"com.ex.nav\" version=\"1.0.0\">\n"
				+ "      <category name=\"required\"/>"));
		assertTrue(siteXml, siteXml.contains("<feature url=\"features/com.ex.net.de_1.2.3.0.jar\" id=\"com.ex.net.de\" version=\"1.2.3.0\">\n"
				+ "      <category name=\"optional\"/>"));
		assertTrue(siteXml, siteXml.contains("<category-def name=\"required\""));
		assertTrue(siteXml, siteXml.contains("<category-def name=\"optional\""));
	}

	@Test
	public void labelsFromThePluginTocWithoutANavigationFileAndReportsUnusedPlugins() throws Exception {
		// Without nav or navplugin, labels come from the plug-in's own toc in each language. The
		// run still writes the features and then throws because some plug-ins were never used.
		Exception e = assertThrows(Exception.class,
				() -> generate("en,de", "<site><feature id=\"com.ex.net\"><plugin id=\"com.ex.net\"/></feature></site>"));

		assertTrue(feature("com.ex.net_1.2.0.jar").contains("label=\"Networking Guide\""));
		assertTrue(feature("com.ex.net.de_1.2.3.0.jar").contains("label=\"Netzwerkhandbuch\""));
		assertTrue(e.getMessage(), e.getMessage().startsWith("Plugins exist that were not used: "));
		// com.ex.nav.de is listed followed by a comma. No com.ex.net name appears, because both
		// net plug-ins and the German one were used.
		assertTrue(e.getMessage(), e.getMessage().contains("com.ex.nav.de,"));
		assertFalse(e.getMessage(), e.getMessage().contains("com.ex.net"));
	}

	@Test
	public void failsOnAFeatureThatCannotBeMadeAndWritesNoSiteXml() throws Exception {
		// The href of com.ex.sec is not a topic in the nav toc, so the run throws before it writes
		// site.xml.
		Exception e = assertThrows(Exception.class, () -> generate("en", "<site nav=\"toc.xml\" navplugin=\"com.ex.nav\">"
				+ "<feature id=\"com.ex.nav\"><plugin id=\"com.ex.nav\"/></feature>"
				+ "<feature id=\"com.ex.sec\" href=\"../com.ex.sec/sec.htm\"><plugin id=\"com.ex.net\"/></feature></site>"));

		assertTrue(e.getMessage(), e.getMessage().contains("Top level topic '../com.ex.sec/sec.htm' is not defined for 'com.ex.sec'"));
		assertFalse(new File(site, "site.xml").exists());
		e = assertThrows(Exception.class,
				() -> generate("en", "<site><feature id=\"com.ex.none\" label=\"L\"><plugin id=\"com.ex.none\"/></feature></site>"));
		assertEquals("Required Eclipse plugin does not exist: com.ex.none", e.getMessage());
	}

	@Test
	public void comparesTheVersionQualifierAsText() throws Exception {
		// Two more com.ex.net jars share 1.2.0 and differ only in the qualifier. The larger
		// qualifier as text wins over the other one and over plain 1.2.0.
		jar("com.ex.net_1.2.0.v20040101", "plugin.xml", "<plugin/>");
		jar("com.ex.net_1.2.0.v20040202", "plugin.xml", "<plugin/>");

		generate("en,de", "<site><feature id=\"com.ex.all\" label=\"All\"><plugin id=\"com.ex.nav\"/><plugin id=\"com.ex.net\"/></feature></site>");

		// The feature file name carries the version of the chosen net jar.
		assertTrue(feature("com.ex.all_1.2.0.v20040202.jar").contains("label=\"All\""));
	}
}
