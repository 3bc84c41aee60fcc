/*
 * Stand-in for the Eclipse 3.0 host, which is not rebuilt: only what the help
 * plug-in classes (001_help, 002_help) call. See README.
 */
package org.eclipse.help.internal.appserver;

import org.eclipse.tomcat.internal.TomcatAppServer;

/**
 * Holds the help system's app server, started on first use on the host and port of the
 * system properties appserver.host (localhost) and appserver.port (0: a free port)
 */
public class AppserverPlugin {

	private static AppserverPlugin plugin = new AppserverPlugin();

	private TomcatAppServer app_server;

	public static AppserverPlugin getDefault() {
		return plugin;
	}

	public synchronized TomcatAppServer getAppServer() throws Exception {
		if (app_server == null) {
			app_server = new TomcatAppServer();
			app_server.start(Integer.parseInt(System.getProperty("appserver.port", "0")),
					System.getProperty("appserver.host", "localhost"));
		}
		return app_server;
	}

	/**
	 * The app server where a plug-in has asked for it, else null
	 */
	public TomcatAppServer getStartedAppServer() {
		return app_server;
	}
}
