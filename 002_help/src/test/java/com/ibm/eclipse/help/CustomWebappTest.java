package com.ibm.eclipse.help;

import static com.ibm.eclipse.help.DocPlugin.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests a CustomWebapp that answers page text itself. It is expected to return the best locale
 * match from the nl folders of the plug-in and fragment, and to fetch servlet hrefs from the app
 * server. It must answer nothing for paths that leave the webapp folder. When it builds the webapp
 * under the workspace metadata, it should copy only changed files.
 */
public class CustomWebappTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private DocPlugin doc;
	private File webapp;

	@Before
	public void install() throws Exception {
		doc = new DocPlugin(folder.getRoot());
		webapp = new File(doc.workspace, ".metadata/.plugins/com.ex.doc");
	}

	/**
	 * Reads the producer's stream to text. A null stream gives null, which the tests use to detect
	 * that nothing was found.
	 */
	private String page(CustomWebapp producer, String href, Locale locale) throws Exception {
		return read(producer.getInputStream("com.ex.doc", href, locale));
	}

	@Test
	public void buildsTheCompanionWebappAndAnswersPagesByNlLookup() throws Exception {
		CustomWebapp producer = new CustomWebapp();

		// The lookup goes from language and country, to language alone, to the root. de_DE finds
		// nl/de/DE, de_CH falls back to nl/de, and fr finds only the root file.
		assertEquals("de_DE index", page(producer, "index.html", new Locale("de", "DE")));
		// The query and fragment are dropped before the file is looked up.
		assertEquals("de index", page(producer, "index.html?x=1#top", new Locale("de", "CH")));
		// A file present only under nl/en is still found for fr_FR, so en is searched before the
		// lookup gives up.
		assertEquals("en only", page(producer, "enonly.html", new Locale("fr", "FR")));
		assertEquals("root index", page(producer, "index.html", new Locale("fr")));
		assertEquals("sub page", page(producer, "sub/page.html", Locale.US));
		// The fragment's nl folders take part in the same lookup.
		assertEquals("fragment de_AT", page(producer, "frag.html", new Locale("de", "AT")));
		assertNull(page(producer, "missing.html", Locale.US));

		// The fragment's file is copied into the webapp under the same nl path.
		assertTrue(new File(webapp, "nl/de/AT/frag.html").exists());
		assertTrue(read(Files.newInputStream(new File(webapp, ".config").toPath())).contains("/sub/page.html|"));
		// The whole merged web.xml: servlets from the plug-in then the fragment, and mappings from
		// the fragment then the plug-in.
		assertEquals("<web-app>\n<servlet>\n<servlet-name>echo</servlet-name>\n"
				+ "<servlet-class>com.ibm.eclipse.help.EchoServlet</servlet-class>\n</servlet>\n"
				+ "<servlet>\n<servlet-name>frag</servlet-name>\n"
				+ "<servlet-class>com.ibm.eclipse.help.EchoServlet</servlet-class>\n</servlet>\n"
				+ "<servlet-mapping>\n<servlet-name>frag</servlet-name>\n<url-pattern>/frag/*</url-pattern>\n</servlet-mapping>\n"
				+ "<servlet-mapping>\n<servlet-name>echo</servlet-name>\n<url-pattern>/echo</url-pattern>\n</servlet-mapping>\n"
				+ "</web-app>\n", read(Files.newInputStream(new File(webapp, "WEB-INF/web.xml").toPath())));
	}

	@Test
	public void fetchesServletHrefsFromTheAppServer() throws Exception {
		CustomWebapp producer = new CustomWebapp();

		// An href that matches a servlet pattern is fetched through the server. EchoServlet echoes
		// its servlet path and the lang parameter, while the q parameter reaches it without being
		// echoed.
		assertEquals("servlet /echo lang=de", page(producer, "echo?lang=de&q=a", Locale.US));
		assertEquals("servlet /frag lang=fr", page(producer, "frag?lang=fr", Locale.US));
	}

	@Test
	public void answersNothingOutsideTheWebappFolder() throws Exception {
		// secret.html sits in the workspace root, three levels above the webapp folder, so this
		// href would reach it if leaving the folder were allowed.
		assertNull(page(new CustomWebapp(), "../../../secret.html", Locale.US));
	}

	@Test
	public void copiesOnlyFilesChangedSinceTheLastBuild() throws Exception {
		page(new CustomWebapp(), "index.html", Locale.US);
		DocPlugin.write(webapp, "index.html", "webapp copy");
		DocPlugin.write(webapp, "sub/page.html", "webapp copy");
		// Setting the time makes the source differ from the time seen at the first build, so only
		// sub/page.html is copied again.
		new File(doc.plugin, "sub/page.html").setLastModified(1000);

		CustomWebapp producer = new CustomWebapp();
		assertEquals("webapp copy", page(producer, "index.html", Locale.US));
		assertEquals("sub page", page(producer, "sub/page.html", Locale.US));
	}
}
