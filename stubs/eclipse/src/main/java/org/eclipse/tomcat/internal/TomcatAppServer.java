/*
 * Stand-in for the Eclipse 3.0 host, which is not rebuilt: only what the help
 * plug-in classes (001_help, 002_help) call. See README.
 */
package org.eclipse.tomcat.internal;

import org.apache.catalina.Container;
import org.apache.catalina.Context;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.startup.ContextConfig;
import org.apache.catalina.startup.Tomcat;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

/**
 * The help system's app server, on embedded Tomcat: it serves webapps of folders
 */
public class TomcatAppServer {

	private Tomcat tomcat;
	private boolean running = false;
	private String host;
	private int port;

	public synchronized void start(int port, String host) throws Exception {
		tomcat = new Tomcat();
		tomcat.setBaseDir(Platform.getLocation().append(".metadata/.plugins/org.eclipse.tomcat").toFile().getAbsolutePath());
		tomcat.setHostname(host);
		tomcat.setPort(port);
		tomcat.getConnector().setProperty("address", host);
		tomcat.getHost();
		tomcat.start();
		this.host = host;
		this.port = tomcat.getConnector().getLocalPort();
		running = true;
	}

	public boolean isRunning() {
		return running;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Serves the folder as the webapp /name, with its WEB-INF/web.xml and the loader as the
	 * parent of the webapp's class loader; a name served already is served anew.
	 */
	public synchronized void start(String name, IPath path, ClassLoader loader) throws Exception {
		Container old_context = tomcat.getHost().findChild("/" + name);
		if (old_context != null)
			tomcat.getHost().removeChild(old_context);

		Context context = new StandardContext();
		context.setName("/" + name);
		context.setPath("/" + name);
		context.setDocBase(path.toFile().getAbsolutePath());
		context.setParentClassLoader(loader);
		ContextConfig config = new ContextConfig();
		config.setDefaultWebXml(tomcat.noDefaultWebXmlPath());
		context.addLifecycleListener(config);

		// the static pages
		Tomcat.addServlet(context, "default", new DefaultServlet());
		context.addServletMappingDecoded("/", "default");
		Tomcat.addDefaultMimeTypeMappings(context);

		tomcat.getHost().addChild(context);
	}
}
