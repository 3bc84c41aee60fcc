package com.ibm.eclipse.help;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Static helpers for help-content lookup, locale formatting and logging.
 */
public class EclipseUtil {
	
	private static final String default_encoding = "UTF-8";
	
	/**
	 * Rebuilds the URL with each query value URL-encoded in UTF-8 and keeps only the first "lang"
	 * parameter, matched ignoring case. Names are left as they are. "lang=de&LANG=fr&q=a b"
	 * becomes "?lang=de&q=a+b". A URL without a query is returned unchanged.
	 */
	public static URL encodeURL(URL url) throws Exception{
		
		String query = url.getQuery();
		String encoding = default_encoding;
		boolean found_lang = false;
		
		if (query!=null){
			Vector qnames = new Vector();
			Vector qvalues = new Vector();        			
			String escaped_query = "";	
			// Both "?" and "&" separate parameters. A parameter without "=" gets an empty value
			// and is written back as "name=".
			StringTokenizer t = new StringTokenizer(query, "?&");		
			while (t.hasMoreTokens()){
				String q = t.nextToken();
				int equals = q.indexOf('=');
				qnames.add(equals==-1 ? q : q.substring(0, equals));
				qvalues.add(equals==-1 ? "" : q.substring(equals+1));
			}
			
			for (int i=0; i<qnames.size(); i++){
				String qname = (String)qnames.get(i);
				String qvalue = (String)qvalues.get(i);
				
				if (qname.equalsIgnoreCase("lang")){
					if (found_lang==false){
						found_lang = true;
						String escaped_qeval = URLEncoder.encode(qvalue, encoding);
						if (i==0) escaped_query = escaped_query+"?"+qname+"="+escaped_qeval;
						else escaped_query = escaped_query+"&"+qname+"="+escaped_qeval;
					}
				}
				else{
					String escaped_qeval = URLEncoder.encode(qvalue, encoding);
					if (i==0) escaped_query = escaped_query+"?"+qname+"="+escaped_qeval;
					else escaped_query = escaped_query+"&"+qname+"="+escaped_qeval;
				}
			}

			// The authority keeps user info and port. The fragment is re-appended after the query.
			String url_text = url.getProtocol() + "://" + url.getAuthority() + url.getPath() + escaped_query;
			if (url.getRef()!=null) url_text += "#" + url.getRef();
			url = new URL (url_text);
		}
		
		return url;
	}
	
	/**
	 * Takes the first two characters as the language and upper-cases everything from index 3, so
	 * this assumes a two-letter language code. "de_DE" stays "de_DE".
	 */
	public static String formatLang(Locale locale){
		
	    String lang = locale.toString();
	    String upperlang = locale.toString().toUpperCase();
	    
	    if ( lang.indexOf('-')!=-1 ){
		    lang = lang.replace('-', '_');
		}
	    
	    // use upper-cased locale.toString() for the part after the language code:
	    if (lang.indexOf('_') !=-1){
	    	lang = lang.substring(0,2)+"_"+ upperlang.substring(3);
	    }
	    
	    return lang;
	  }
	
	/**
	 * Case-insensitive prefix test; "file:" counts as well.
	 */
	public static boolean isInternetURL(String path){
		
		if ( (path.toLowerCase().startsWith("http:")) || (path.toLowerCase().startsWith("https:"))  ){
			return true;
		}
		
		if ( (path.toLowerCase().startsWith("ftp:")) || (path.toLowerCase().startsWith("file:"))  ){
			return true;
		}
		
		return false;
	}
	
	/**
	 * This method is used to find a file from a location inside an Eclipse plugin.
	 * 
	 * @param pluginId
	 *            The name of the plugin containing the content
	 * @param path
	 *            The path relative to the plugin directory
	 * @return the URL pointing to the content
	 */
	public static URL findInEclipse(String pluginId, String path) {

		// The host bundle is checked before its fragments, which are taken in returned order. An
		// unknown plugin or any exception gives null.
		URL url = null;
		
		try{
			Path pathFromHost = new Path(path);
			Bundle bundle = Platform.getBundle(pluginId);
			
			if (bundle==null) return url;
			
			url = Platform.find(bundle, pathFromHost);
			if (url != null) return url;
			
			Bundle [] fragments = Platform.getFragments(bundle);
			if (fragments!=null){
				for (int i=0; i<fragments.length; i++){
					url = Platform.find(fragments[i], pathFromHost);
					if (url != null) return url;
				}		
			}
		}
		
		catch(Exception e){
			System.out.println("RedirectTable: findInEclipse failed: "+e.toString());
			e.printStackTrace();
		}

		return url;
	}
	
	/**
	 * This method is used for locale-specific retrieval of files from a location inside an Eclipse plugin or fragment.
	 * 
	 * @param pluginId
	 *            The name of the plugin containing the content
	 * @param path
	 *            The path relative to the plugin directory
	 * @param locale
	 *            The desired locale
	 * @return the URL pointing to the NL content
	 */
	public static URL findNLFileInEclipse(String pluginId, String path, String locale) {
		
		// Only locales other than "en" and "en_US" get a prefix. "de_DE" gives "/nl/de/DE/".
		String nl =""; 
		if (!locale.equals("en_US")&&!locale.equals("en")){
			nl = "/nl/"+locale.replaceAll("_", "/")+"/";
		}

		// "../other.plugin/doc/a.html" switches lookup to plugin "other.plugin" with path
		// "doc/a.html". Only one leading "../" is handled.
		if(path.startsWith("../")) {
			path = path.substring(3, path.length());
			int i = path.indexOf("/");
			pluginId = path.substring(0, i);
			path = path.substring(i+1, path.length());
		}
	
		EclipseUtil.log(pluginId, "findNLFileInEclipse: "+path);
		EclipseUtil.log(pluginId, "findNLFileInEclipse looking for: "+nl+path);
		URL url =  findInEclipse(pluginId, nl+path);
		
		// Fallback order is full locale folder, then language folder (only when the locale
		// contains "_"), then the unprefixed path, then doc.zip archives.
		if ( (url==null)&&(!locale.equals("en_US"))&&(!locale.equals("en")) ){
			// now check for language-only files:
			String lang="";
			if (locale.indexOf("_")!=-1){
				lang = locale.substring(0, locale.indexOf("_"));
				EclipseUtil.log(pluginId, "findNLFileInEclipse looking for: /nl/"+lang+"/"+path);
				url =  findInEclipse(pluginId, "/nl/"+lang+"/"+path);
			}
			if (url == null){
				// otherwise check default location:
				EclipseUtil.log(pluginId, "findNLFileInEclipse looking for: "+path);
				url =  findInEclipse(pluginId, path);
			}
		}
			
		if (url==null){
			EclipseUtil.log(pluginId, "findNLFileInZip looking for: "+path);
			url = checkInZip(pluginId, path, locale);
		}
		
		if (url==null) return null;
		else return url;	
	}

	/**
	 * This method checks in a doc.zip file for zipEntry
	 * 
	 * @param pluginId
	 *            The plugin containing the doc.zip to check
	 * @param zipEntry
	 *            The entry path relative to the directory or html root
	 * @param locale
	 *            The desired locale; if null the platform locale is used
	 * @return the URL pointing to the NL content
	 */			
	public static URL checkInZip(String pluginId, String zipEntry, String locale){
		
		Bundle bundle = Platform.getBundle(pluginId);
		
		URL url = null;
		
		// Prefixes are tried in getPathPrefix order, and the first doc.zip holding the entry wins.
		ArrayList pathPrefixes = getPathPrefix(locale);
		
		// Look for doc.zip files in the plugin.
		for (int i=0; i<pathPrefixes.size(); i++) {
			try {
				url = Platform.find(
					bundle,
					new Path(pathPrefixes.get(i) + "doc.zip"));
				if (url != null) {
					URL local = Platform.asLocalURL(Platform.resolve(url));
					// Produces a URL of the form "jar:file:/.../doc.zip!/entry".
					url = new URL("jar", "", local + "!/" + zipEntry);
					// Opening the stream confirms the entry exists. A missing entry throws, and
					// the loop moves on to the next prefix.
					url.openStream().close();
					return url;
				}
			} catch (Exception e) {
				url = null;
			}
		}
		
		return url;

	}
	
	/**
	 * This method strips off "#" or "?" and returns text following final ".":
	 * 
	 * @param href
	 *            the file reference
	 * @return extension
	 */
	public static String getFileExtension(String href){
		// strip off any characters following first "#" or "?"
		if (href.indexOf("?")!=-1){
			href = href.substring(0,href.indexOf("?"));
		}
		if (href.indexOf("#")!=-1){
			href = href.substring(0,href.indexOf("#"));
		}
		
		// get file extension
		int i = href.lastIndexOf('.');
		String extension = "";
		if (i != -1)
			extension = href.substring(i + 1);
		
		return extension;
	}
	
	
	public static boolean isResource(String href, Vector servlet_names){
		
		// strip off any characters following first "#" or "?"
		if (href.indexOf("?")!=-1){
			href = href.substring(0,href.indexOf("?"));
		}
		if (href.indexOf("#")!=-1){
			href = href.substring(0,href.indexOf("#"));
		}
		// The match is exact apart from case, with no prefix or sub-path matching.
		for (int i=0; i<servlet_names.size(); i++){
			String s = (String)servlet_names.get(i);
			if ( href.equalsIgnoreCase(s)){
				System.out.println("servlet_found: "+servlet_names.get(i));
				return false;
			}
		}
		
		return true;
		
	}
	
	/**
	 * For "de_DE" with ws w and os o this returns "ws/w/", "os/o/", "nl/de/DE/", "nl/de/", "". A
	 * locale shorter than five characters skips the country entry. A null nl falls back to the
	 * platform locale.
	 */
	public static ArrayList getPathPrefix(String nl){
		
		ArrayList result = new ArrayList(5);
		String ws = Platform.getWS();
		String os = Platform.getOS();
		if (nl == null) {
			
			nl = Platform.getNL();
		}
		if (ws != null)
			result.add("ws/" + ws + '/'); //$NON-NLS-2$
		if (os != null && !os.equals("OS_UNKNOWN"))
			result.add("os/" + os + '/'); //$NON-NLS-1$
		if (nl != null && nl.length() >= 5)
			result.add(
				"nl/"
					+ nl.substring(0, 2)
					+ '/'
					+ nl.substring(3, 5)
			+ '/'); //$NON-NLS-3$
		if (nl != null && nl.length() >= 2)
			result.add("nl/" + nl.substring(0, 2) + '/'); //$NON-NLS-2$
		result.add(""); //$NON-NLS-1$
		return result;
	}
	
	/**
	 * Logs at INFO to the plugin's bundle log when one is available, and always to standard
	 * output.
	 */
	public static void log(String plugin_id, String msg) {
		ILog logger = Platform.getLog(Platform.getBundle(plugin_id));
		if (logger!=null)
			logger.log(new Status (IStatus.INFO, plugin_id, IStatus.OK, msg, null));
		System.out.println( plugin_id + ": " +msg);
	}
	
	/**
	 * Logged at INFO level even when an exception is passed.
	 */
	public static void log(String plugin_id, String msg, Exception e) {
		ILog logger = Platform.getLog(Platform.getBundle(plugin_id));
		if (logger!=null){
			Status s;
			if (e!=null)
				s = new Status (IStatus.INFO, plugin_id, IStatus.OK, msg, e);
			else
				s = new Status (IStatus.INFO, plugin_id, IStatus.OK, msg, null);
			logger.log(s);
		}
		System.out.println( plugin_id + ": " + msg);
		if ((e!=null))
		    e.printStackTrace();
	}


}
