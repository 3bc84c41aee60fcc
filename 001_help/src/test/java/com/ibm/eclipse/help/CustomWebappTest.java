package com.ibm.eclipse.help;

import static com.ibm.eclipse.help.DocPlugin.read;
import static com.ibm.eclipse.help.DocPlugin.refresh;
import static com.ibm.eclipse.help.DocPlugin.served;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Exercises CustomWebapp, which the tests expect to build a webapp folder for com.ex.doc under the
 * workspace metadata. The build merges the plug-in's web.xml with the fragment's
 * generated_web.xml, copies plug-in and fragment files, and writes a .config listing. The producer
 * then answers with a refresh page into the app server.
 */
public class CustomWebappTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private DocPlugin doc;
	private File webapp;

	@Before
	public void install() throws Exception {
		doc = new DocPlugin(folder.getRoot());
		// The tests expect the built webapp here, under the instance area that DocPlugin sets.
		webapp = new File(doc.workspace, ".metadata/.plugins/com.ex.doc");
	}

	@Test
	public void buildsTheCompanionWebappAndRedirectsIntoIt() throws Exception {
		String page = read(new CustomWebapp().getInputStream("com.ex.doc", "sub/page.html?a=1&b=\"x\"", Locale.GERMANY));

		// Query separators and quotes are HTML-escaped in the refresh URL: & becomes &amp; and a
		// double quote becomes &quot;.
		assertEquals(refresh("/com.ex.doc/sub/page.html?a=1&amp;b=&quot;x&quot;"), page);
		assertEquals("sub page", served("/com.ex.doc/sub/page.html"));
		// A fragment file is served under the plug-in's path, so fragment contents land in the
		// same webapp.
		assertEquals("fragment de", served("/com.ex.doc/nl/de/frag.html"));
		assertTrue(read(Files.newInputStream(new File(webapp, ".config").toPath())).contains("/index.html|"));
		String web_xml = read(Files.newInputStream(new File(webapp, "WEB-INF/web.xml").toPath()));
		// These two checks pin the merge order: the fragment's servlet comes after the plug-in's
		// servlet, and its mapping comes before the plug-in's mapping.
		assertTrue(web_xml, web_xml.startsWith("<web-app>\n<servlet>\n<servlet-name>search</servlet-name>\n"
				+ "<servlet-class>com.ex.Search</servlet-class>\n</servlet>\n<servlet>\n<servlet-name>frag</servlet-name>\n"));
		assertTrue(web_xml, web_xml.endsWith("<url-pattern>/frag</url-pattern>\n</servlet-mapping>\n<servlet-mapping>\n"
				+ "<servlet-name>search</servlet-name>\n<url-pattern>/search</url-pattern>\n</servlet-mapping>\n</web-app>\n"));
	}

	@Test
	public void copiesOnlyFilesChangedSinceTheLastBuild() throws Exception {
		// The first build copies everything. The webapp copies are then overwritten, and the
		// source of sub/page.html has its time set to 1000 ms after the epoch.
		new CustomWebapp().getInputStream("com.ex.doc", "index.html", Locale.US);
		DocPlugin.write(webapp, "index.html", "webapp copy");
		DocPlugin.write(webapp, "sub/page.html", "webapp copy");
		new File(doc.plugin, "sub/page.html").setLastModified(1000);

		new CustomWebapp().getInputStream("com.ex.doc", "index.html", Locale.US);

		// index.html kept its source time, so it is not copied again and the overwritten copy
		// survives.
		assertEquals("webapp copy", served("/com.ex.doc/index.html"));
		// Changing the source time, even to an older one, marks the file as changed, so it is
		// copied again over the webapp copy.
		assertEquals("sub page", served("/com.ex.doc/sub/page.html"));
	}
}
