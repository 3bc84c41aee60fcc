/*
 * Tests RedirectFilter and RedirectTable against redirect.xml tables in com.ex.doc and its
 * fragment. A loopback HTTP server decides which web destinations exist. The filter is expected to
 * answer a refresh page for a destination that exists, to use alt_destination or the plug-in's
 * redirect.host entry in the cases shown, and to answer null when nothing fits.
 */
package com.ibm.eclipse.help;

import static com.ibm.eclipse.help.DocPlugin.read;
import static com.ibm.eclipse.help.DocPlugin.refresh;
import static com.ibm.eclipse.help.DocPlugin.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetSocketAddress;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class RedirectFilterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;
	private String base;

	/**
	 * A server on loopback that answers 200 under /ok/ and /docs/com.ex.doc/, 404 elsewhere
	 */
	@Before
	public void install() throws Exception {
		// Port 0 lets the system choose a free port; base records that port so the tables can name
		// absolute URLs on this server.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The -1 length sends no body, so only the status tells the filter whether a
			// destination exists.
			exchange.sendResponseHeaders(path.startsWith("/ok/") || path.startsWith("/docs/com.ex.doc/") ? 200 : 404, -1);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();

		DocPlugin doc = new DocPlugin(folder.getRoot());
		// Five rules: a wildcard into another plug-in, a web page that is missing but has an
		// alternative, a wildcard web page that exists, a page pointing at itself, and a file that
		// no plug-in has.
		write(doc.plugin, "redirect.xml", "<redirect_table>"
				+ "<redirect source=\"old/*\" destination=\"../other.plugin/*\"/>"
				+ "<redirect source=\"gone.htm\" destination=\"" + base + "/missing.html\" alt_destination=\"../other.plugin/target.html\"/>"
				+ "<redirect source=\"web/*\" destination=\"" + base + "/ok/*\"/>"
				+ "<redirect source=\"moved.html\" destination=\"moved.html\"/>"
				+ "<redirect source=\"lost.html\" destination=\"../other.plugin/lost.html\"/>"
				+ "</redirect_table>");
		// This table sits under nl/fr/FR, so only the fr_FR locale should pick it, and its *
		// source catches every href.
		write(doc.fragment, "nl/fr/FR/redirect.xml", "<redirect_table><redirect source=\"*\" destination=\""
				+ base + "/ok/all.html\"/></redirect_table>");
		// Maps the plug-in id to a base URL with a pipe between them; the server answers 200 under
		// /docs/com.ex.doc/.
		write(doc.install, "plugins/com.ibm.eclipse.help/redirect.host", "com.ex.doc|" + base + "/docs");
	}

	@After
	public void stop() {
		// Stopping with no delay frees the port before the next test.
		server.stop(0);
	}

	private String redirect(String href, Locale locale) throws Exception {
		return read(new RedirectFilter().getInputStream("com.ex.doc", href, locale));
	}

	@Test
	public void redirectsToAFileOfAnotherPluginRelatively() throws Exception {
		// The href sits one folder deep, so the ../ destination gains one more ../. The query does
		// not change the result.
		assertEquals(refresh("../../other.plugin/target.html"), redirect("old/target.html?x=1", Locale.US));
		assertEquals(refresh("../../other.plugin/target.html"), redirect("old/target.html", Locale.US));
	}

	@Test
	public void takesADestinationOnlyWhereItExists() throws Exception {
		assertEquals(refresh(base + "/ok/page.html"), redirect("web/page.html?q", Locale.US));
		// missing.html gets a 404, so alt_destination is taken. gone.htm is at the top level, so
		// no extra ../ is added.
		assertEquals(refresh("../other.plugin/target.html"), redirect("gone.htm?q", Locale.US));
		// other.plugin has no lost.html, so no page comes back.
		assertNull(redirect("lost.html?q", Locale.US));
	}

	@Test
	public void fallsBackToTheRedirectHostOfThePlugin() throws Exception {
		// moved.html points to itself, and the expected answer is the host URL, then the plug-in
		// id, then the href.
		assertEquals(refresh(base + "/docs/com.ex.doc/moved.html"), redirect("moved.html?q", Locale.US));
	}

	@Test
	public void takesTheTableOfTheLocaleAndFallsBackToEn() throws Exception {
		assertEquals(refresh(base + "/ok/all.html"), redirect("any/page.html?q", Locale.FRANCE));
		// German has no table of its own, so the en table of the plug-in applies.
		assertEquals(refresh("../../other.plugin/target.html"), redirect("old/target.html?q", Locale.GERMANY));
	}

	@Test
	public void makesAnEmptyTableForAPluginWithoutFragmentsOrRedirectFile() throws Exception {
		// other.plugin has neither fragments nor a redirect.xml, so its table is empty and any
		// lookup gives null.
		assertNull(new RedirectTable("other.plugin", "en").getRedirectLink("old/target.html"));
	}
}
