/*
 * Builds a small update site and checks what UpdateSiteGenerator.main writes: feature jars under
 * features/ and a site.xml. Before each test, plugins/ is filled with jars named id_version, each
 * holding one entry. The generate helper writes the properties file and runs the generator with
 * stdout captured. The other helpers read feature.xml out of a feature jar and list the feature
 * jar names. The properties name a code feature made of listed plug-ins and a content feature
 * driven by a navigation toc.xml.
 */
package com.ibm.eclipse.help.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ibm.ua.util.JarUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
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

	private File site;

	private File write(File dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		// Creates missing folders so entries with paths such as nl/de/toc.xml can be written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	/**
	 * Writes plugins/name.jar holding one entry
	 */
	private void jar(String name, String entry, String text) throws Exception {
		Hashtable files = new Hashtable();
		files.put(entry, write(folder.newFolder(), entry, text));
		JarUtil.create(new File(site, "plugins/" + name + ".jar"), files);
	}

	private String feature(String jarName) throws Exception {
		JarFile jar = new JarFile(new File(site, "features/" + jarName));
		// The \A delimiter makes next() return the whole entry as one string.
		Scanner scanner = new Scanner(jar.getInputStream(jar.getEntry("feature.xml")), "UTF-8").useDelimiter("\\A");
		String text = scanner.next();
		jar.close();
		return text;
	}

	private String[] features() {
		String[] names = new File(site, "features").list();
		// File.list gives no fixed order, so the names are sorted to compare against a sorted
		// expected list.
		Arrays.sort(names);
		return names;
	}

	private String generate(String language, String properties) throws Exception {
		File file = write(folder.getRoot(), "features.properties", properties);
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try {
			UpdateSiteGenerator.main(new String[] {site.getPath(), language, file.getPath()});
		} finally {
			// Restored in finally so a failing run does not leave System.out redirected for later
			// tests.
			System.setOut(out);
		}
		return bytes.toString("UTF-8");
	}

	@Before
	public void plugins() throws Exception {
		site = folder.newFolder("site");
		new File(site, "plugins").mkdir();
		jar("com.ex.code1_1.0.0", "a.txt", "code");
		jar("com.ex.code2_1.1.0", "a.txt", "code");
		// In this toc, Security has an anchor and a child topic and is expected to yield its own
		// feature. The top-level anchor extra/extra_toc.xml is expected to yield a feature from
		// com.ex.extra.
		jar("com.ex.nav_2.0.0", "toc.xml", "<toc label=\"Example &amp; Docs\">"
				+ "<topic label=\"Networking\" href=\"../net/net.htm\"/>"
				+ "<topic label=\"Security\" href=\"security.htm\"><anchor id=\"sec/sec_toc.xml\"/>"
				+ "<topic label=\"Firewalls\" href=\"../net/fw.htm\"/></topic>"
				+ "<topic label=\"Empty\" href=\"empty.htm\"/>"
				+ "<anchor id=\"extra/extra_toc.xml\"/></toc>");
		jar("com.ex.nav.de_2.0.1", "nl/de/toc.xml", "<toc label=\"Beispiele\"><topic label=\"Netzwerk\" href=\"../net/net.htm\"/></toc>");
		jar("com.ex.net_1.2.0", "net.htm", "net");
		jar("com.ex.net.de_1.2.5", "nl/de/net.htm", "netz");
		jar("com.ex.sec_1.0.1", "sec.htm", "sec");
		jar("com.ex.extra_1.0.0", "extra_toc.xml", "<toc label=\"Extra Guide\"/>");
	}

	private static final String PROPERTIES = "code_feature_id=com.ex.code\ncode_feature_label=Example Code\n"
			+ "code_feature_plugins=com.ex.code1,com.ex.code2\ncontent_feature_navfile=nav/toc.xml\n"
			+ "content_feature_id=com.ex.docs\ncontent_feature_prefix=com.ex.\ncontent_feature_plugins=com.ex.nav\n";

	@Test
	public void writesCodeContentTopicAndAnchorFeatures() throws Exception {
		generate("en", PROPERTIES);

		// A feature takes the highest version of its plug-ins: code1 1.0.0 and code2 1.1.0 give
		// com.ex.code_1.1.0. The prefix com.ex. turns the topic Security into com.ex.security,
		// whose 1.2.0 is the higher of sec 1.0.1 and net 1.2.0. Hrefs under ../net/ are expected
		// to pull in com.ex.net.
		assertEquals(Arrays.asList("com.ex.code_1.1.0.jar", "com.ex.docs_2.0.0.jar", "com.ex.extra_1.0.0.jar",
				"com.ex.security_1.2.0.jar"), Arrays.asList(features()));
		String code = feature("com.ex.code_1.1.0.jar");
		assertTrue(code, code.contains("label=\"Example Code\"") && code.contains("id=\"com.ex.code1\"")
				&& code.contains("id=\"com.ex.code2\""));
		String docs = feature("com.ex.docs_2.0.0.jar");
		assertTrue(docs, docs.contains("label=\"Example &amp; Docs\"") && docs.contains("id=\"com.ex.net\"")
				&& docs.contains("id=\"com.ex.nav\""));
		String security = feature("com.ex.security_1.2.0.jar");
		assertTrue(security, security.contains("label=\"Security\"") && security.contains("id=\"com.ex.sec\"")
				&& security.contains("id=\"com.ex.net\""));
		assertTrue(feature("com.ex.extra_1.0.0.jar").contains("label=\"Extra Guide\""));
		String siteXml = new String(Files.readAllBytes(new File(site, "site.xml").toPath()), "UTF-8");
		// The code feature is listed as required, the anchor-derived extra feature as optional.
		assertTrue(siteXml, siteXml.contains("<feature url=\"features/com.ex.code_1.1.0.jar\" id=\"com.ex.code\" version=\"1.1.0\">\n"
				+ "      <category name=\"required\"/>"));
		assertTrue(siteXml, siteXml.contains("<feature url=\"features/com.ex.extra_1.0.0.jar\" id=\"com.ex.extra\" version=\"1.0.0\">\n"
				+ "      <category name=\"optional\"/>"));
	}

	@Test
	public void takesTheLocalizedNavigationAndFragments() throws Exception {
		generate("de", PROPERTIES);

		String docs = feature("com.ex.docs.de_2.0.1.0.jar");
		assertTrue(docs, docs.contains("label=\"Beispiele\"") && docs.contains("id=\"com.ex.net.de\""));
		assertTrue(docs, docs.contains("id=\"com.ex.net\"\n       download-size=\"0\"\n       install-size=\"0\"\n       version=\"1.2.5.0\""));
	}

	@Test
	public void failsWithoutARequiredFeatureAndWritesNoSiteXml() throws Exception {
		Exception e = assertThrows(Exception.class, () -> generate("en", PROPERTIES.replace("com.ex.code1,", "com.ex.code1,com.ex.gone,")));

		assertEquals("Required plugin does not exist: com.ex.gone", e.getMessage());
		// A missing required plug-in must stop the run before the code feature jar and site.xml
		// are written.
		assertFalse(Arrays.asList(features()).contains("com.ex.code_1.1.0.jar"));
		assertFalse(new File(site, "site.xml").exists());
		e = assertThrows(Exception.class, () -> generate("en", PROPERTIES.replace("nav/toc.xml", "nav/missing.xml")));
		assertTrue(e.getMessage(), e.getMessage().contains("missing.xml not found"));
		assertFalse(new File(site, "site.xml").exists());
	}

	@Test
	public void comparesTheVersionQualifierAsText() throws Exception {
		// Qualifiers are compared as strings: v20040202 sorts after v20040101, so that jar sets
		// the code feature version.
		jar("com.ex.code2_1.1.0.v20040101", "a.txt", "code");
		jar("com.ex.code2_1.1.0.v20040202", "a.txt", "code");

		generate("en", PROPERTIES);

		assertTrue(Arrays.asList(features()).contains("com.ex.code_1.1.0.v20040202.jar"));
	}
}
