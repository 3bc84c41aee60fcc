/*
 * Stand-in for the Eclipse 3.0 host, which is not rebuilt: only what the help
 * plug-in classes (001_help, 002_help) call. See README.
 */
package org.eclipse.core.internal.runtime;

import java.io.File;
import java.io.InputStream;
import java.util.Dictionary;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleListener;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkListener;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * The context a plug-in's class is started with: its bundle. The members of
 * BundleContext that the help classes do not call are not supported.
 */
public class PluginBundleContext implements BundleContext {

	private Bundle bundle;

	public PluginBundleContext(Bundle bundle) {
		this.bundle = bundle;
	}

	public Bundle getBundle() {
		return bundle;
	}

	/**
	 * Each method from here down throws UnsupportedOperationException, unlike an OSGi framework,
	 * where, for example, getProperty returns the framework or system property value or null,
	 * getBundles returns every installed bundle, and getDataFile returns a file in the bundle's
	 * persistent storage area.
	 */
	public String getProperty(String key) { throw new UnsupportedOperationException(); }
	public Bundle installBundle(String location) { throw new UnsupportedOperationException(); }
	public Bundle installBundle(String location, InputStream in) { throw new UnsupportedOperationException(); }
	public Bundle getBundle(long id) { throw new UnsupportedOperationException(); }
	public Bundle[] getBundles() { throw new UnsupportedOperationException(); }
	public void addServiceListener(ServiceListener listener, String filter) { throw new UnsupportedOperationException(); }
	public void addServiceListener(ServiceListener listener) { throw new UnsupportedOperationException(); }
	public void removeServiceListener(ServiceListener listener) { throw new UnsupportedOperationException(); }
	public void addBundleListener(BundleListener listener) { throw new UnsupportedOperationException(); }
	public void removeBundleListener(BundleListener listener) { throw new UnsupportedOperationException(); }
	public void addFrameworkListener(FrameworkListener listener) { throw new UnsupportedOperationException(); }
	public void removeFrameworkListener(FrameworkListener listener) { throw new UnsupportedOperationException(); }
	public ServiceRegistration registerService(String[] classes, Object service, Dictionary properties) { throw new UnsupportedOperationException(); }
	public ServiceRegistration registerService(String clazz, Object service, Dictionary properties) { throw new UnsupportedOperationException(); }
	public ServiceReference[] getServiceReferences(String clazz, String filter) { throw new UnsupportedOperationException(); }
	public ServiceReference[] getAllServiceReferences(String clazz, String filter) { throw new UnsupportedOperationException(); }
	public ServiceReference getServiceReference(String clazz) { throw new UnsupportedOperationException(); }
	public Object getService(ServiceReference reference) { throw new UnsupportedOperationException(); }
	public boolean ungetService(ServiceReference reference) { throw new UnsupportedOperationException(); }
	public File getDataFile(String filename) { throw new UnsupportedOperationException(); }
	public Filter createFilter(String filter) { throw new UnsupportedOperationException(); }
}
