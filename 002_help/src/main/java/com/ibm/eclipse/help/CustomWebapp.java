/*
 * Serves one plugin's help content. On the first request it copies the plugin bundle and its
 * fragments into a directory under the workspace metadata and records each copied file's timestamp
 * in a ".config" file. It then builds a merged web.xml and starts that directory as a webapp on
 * the Tomcat app server. Later hrefs that match a servlet url-pattern are fetched over HTTP from
 * the server; every other href is read from the copied files, with a language fallback. Setup must
 * run in order: load timestamps, copy files, write timestamps, create servlet_names, then build
 * the descriptor.
 */
package com.ibm.eclipse.help;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.help.IHelpContentProducer;
import org.eclipse.help.internal.appserver.AppserverPlugin;
import org.eclipse.tomcat.internal.TomcatAppServer;
import org.osgi.framework.Bundle;

public class CustomWebapp implements IHelpContentProducer {
	
	private Bundle bundle;
	private Bundle[] fragments;
	private IPath webapp_dir;
	private File config_file;
	private File webapp_dir_file;
	/**
	 * Maps a path relative to the bundle root, with a leading separator, to the source file's
	 * lastModified time. It is read from ".config" and written back to it so that unchanged files
	 * are not copied again.
	 */
	private Hashtable files;
	private String plugin_id;
	
	private boolean initialized = false;
	private String webapp_url = null;
	private String base_url = null;
	/**
	 * Stays true when no webapp.properties exists. Only a properties file whose debug value is not
	 * "true" turns it off.
	 */
	private boolean verbose = true;
	
	private Vector servlet_names;
	
	/**
	 * Synchronized, and guarded by initialized, so concurrent first requests do not copy files or
	 * start the webapp twice.
	 */
	private synchronized void initializeWebapp() throws Exception {
		EclipseUtil.log(plugin_id,"initializeWebapp called: "+plugin_id);
		if ( initialized == false ){
			
			 bundle = Platform.getBundle(plugin_id);
			 fragments = Platform.getFragments(bundle);
		
			// check for debugging:
			URL properties_url = Platform.find(bundle,new Path("webapp.properties"));
			if (properties_url!=null){
				EclipseUtil.log(plugin_id,"webapp.properties file found");
				Properties props = new Properties();
				InputStream properties_in = properties_url.openStream();
				props.load(properties_in);
				properties_in.close();
				String debug = props.getProperty("debug");
				if ( (debug!=null)&&(debug.equalsIgnoreCase("true")) ){
					EclipseUtil.log(plugin_id,"CustomWebapp: verbosity is on: "+plugin_id);
					verbose = true;
				}
				else verbose = false;
			}
			 
			// create companion webapp in workspace: 
			webapp_dir = Platform.getLocation().append(".metadata/.plugins/"+plugin_id+'/');
			webapp_dir_file = webapp_dir.toFile();
			
			if (!webapp_dir_file.exists()) 
			{
				webapp_dir_file.mkdirs();
			}
			
			if (verbose) EclipseUtil.log(plugin_id, "CustomWebapp: webapp_dir: "+webapp_dir);
			config_file = new File(webapp_dir.toFile(),".config");
			// On a first run the empty file gives an empty files map, so every file is copied.
			if (!config_file.exists()) config_file.createNewFile();
			if (verbose) EclipseUtil.log(plugin_id, "CustomWebapp: config_file: "+config_file);
			loadConfigFile();
			
			// copy files from bundle and fragment(s)
			if (fragments!=null){
				for (int i=0; i<fragments.length; i++){
					copyToWebappDir(fragments[i]);
				}
			}
			copyToWebappDir(bundle);
			
			// write config file with updated timestamps:
			writeConfigFile();
			servlet_names = new Vector();
			
			// create web.xml in webapp metadata
			createWebappDescriptor();
	
			// The webapp is started, and initialized set, only when the server is already running.
			// Otherwise this whole setup runs again on the next request.
			TomcatAppServer s = (TomcatAppServer)AppserverPlugin.getDefault().getAppServer();
			if (s.isRunning())
			{
				s.start(plugin_id, webapp_dir, this.getClass().getClassLoader());	
				initialized = true;
			}
			
			// find base_url to connect to:
			int port = s.getPort();
			String host = s.getHost();
			base_url = "http://"+host+":"+port;
			if (verbose) EclipseUtil.log(plugin_id, "base_url: "+base_url);
	
		}
	}
	
	/**
	 * Any text up to and including the first "@" in the location is dropped, and the rest is used
	 * as a file path. For example, "x@plugins/p/" becomes "plugins/p/". A relative result resolves
	 * against the working directory.
	 */
	private void copyToWebappDir(Bundle b) throws Exception{
		String location = b.getLocation();
		if (location.indexOf("@")!=-1){
			location = location.substring(location.indexOf("@")+1);
		}
		File fileFromHost = new File(location);
		copyFiles(fileFromHost, fileFromHost);
	}
	
	private void copyFiles(File f, File original_f){
		
		// With root /p/x and file /p/x/doc/a.html this gives "/doc/a.html". The root itself gives
		// "", which maps to the webapp directory.
		String relative_path = f.getAbsolutePath().substring(original_f.getAbsolutePath().length());
		
		File webapp_file = new File(webapp_dir_file, relative_path);
		
		if (f.isDirectory()){
			
			if (!webapp_file.exists()){
				webapp_file.mkdirs();
			}
			
			File [] f_array = f.listFiles();
			for (int i=0; i<f_array.length; i++){
				copyFiles(f_array[i],original_f);
			}
		}
		else{

			boolean copy = true;
			
			// A copy is skipped only when a timestamp is recorded, the target exists, and the
			// source time equals the recorded one.
			Long timestamp = (Long)files.get(relative_path);
			if (timestamp != null){
				if (webapp_file.exists()){
					if ((new Long(f.lastModified())).compareTo(timestamp)==0) copy = false;
				}
			}
			
			if (copy){
				
				try{
				
					FileInputStream in = new FileInputStream(f);
					
					// An empty source file is not written, yet its timestamp is still recorded
					// below.
					if (in.available()>0){
					
						FileOutputStream out = new FileOutputStream(webapp_file, false);
						byte buffer[] = new byte[2000];
						int len;
						while( (len=in.read(buffer)) > 0 ) {
							out.write(buffer, 0, len);
						    out.flush();
						}
						out.close();
					}
					in.close();
					
					// update timestamp:
					files.put(relative_path, new Long(f.lastModified()));
				
				}
				catch (Exception e){
					// On failure the timestamp is not updated, so the file is tried again at the
					// next initialization.
					EclipseUtil.log(plugin_id,"Problem copying file to webapp workspace: "+f.toString(),e);
				}
			}
		}
	}
	
	/**
	 * Each line is "path|millis". Lines with fewer than two tokens are skipped, and a value that
	 * is not a number throws, which ends initialization.
	 */
	private void loadConfigFile() throws Exception{
		files = new Hashtable();
		if ( config_file.exists() ) {
	        BufferedReader config_reader = new BufferedReader( new InputStreamReader(new FileInputStream(config_file), "UTF-8"));
	        String line;
	        while( (line=config_reader.readLine()) != null ){
	            StringTokenizer t = new StringTokenizer(line.trim(),"|");
	            if (t.countTokens()>1){
	                String key = t.nextToken();
	                String val = t.nextToken();
	                files.put(key, new Long(val));
	            }
	            
	        }
	        config_reader.close();
		}
	}
    
    /**
     * Rewrites the whole file from the files map, one "key|timestamp" line per entry, in the
     * Hashtable's iteration order.
     */
    private void writeConfigFile() throws Exception{
        BufferedWriter config_writer = new BufferedWriter( new OutputStreamWriter(new FileOutputStream(config_file),"UTF-8"));
        
        Enumeration e = files.keys();
        while(e.hasMoreElements()){
            Object key = e.nextElement();
            
            config_writer.write(key+"|"+files.get(key));
            config_writer.newLine();
            config_writer.flush();
        }
        config_writer.close();
    }
    
    /**
     * The host web.xml is split at its first line containing "<servlet-mapping>": earlier lines go
     * to head and the rest to servlet_mappings. Each fragment's generated_web.xml is split the
     * same way, with its earlier lines added to head and the rest to body. The output order is
     * head, body, then servlet_mappings, so fragment mappings come before the host's mapping
     * section and its closing tags.
     */
    private void createWebappDescriptor() throws Exception{
    	
    	Vector head = new Vector();
    	Vector servlet_mappings = new Vector();
    	Vector body = new Vector();
    	
		URL web_url = Platform.find(bundle, new Path("WEB-INF/web.xml"));
	    BufferedReader reader = new BufferedReader( new InputStreamReader(web_url.openStream(),"UTF-8"));
	    String line;
	    
	    boolean start = true;
        while((line=reader.readLine())!=null){
        	if (start && line.indexOf("<servlet-mapping>")!=-1){
        		start = false;
        	}
        	if (start){
        		head.add(line);
        	}
        	else{
        		servlet_mappings.add(line);
        		if (!line.trim().equals("")){
        			StringTokenizer t = new StringTokenizer(line.trim(),"<>");
        			String tag = t.nextToken().trim();
        			if ( tag.equalsIgnoreCase("url-pattern") ){
        				String name = t.nextToken().trim();
        				if (name.startsWith("/")) name = name.substring(1);
        				if (name.endsWith("/")) name = name.substring(0, name.length()-1);
        				if (name.endsWith("/*")) name = name.substring(0, name.length()-2);
        				servlet_names.add(name);
        			}
        		}
        	}
        }
        reader.close();
        
        
        if (fragments!=null){
        	for (int i=0; i<fragments.length; i++){
        		
        		URL fragweb_url =  Platform.find(fragments[i], new Path("WEB-INF/generated_web.xml"));
        		if (fragweb_url!=null){
        		    reader = new BufferedReader( new InputStreamReader(fragweb_url.openStream(), "UTF-8"));
        		    
        		    start = true;        		    
        	        while((line=reader.readLine())!=null){
        	        	if (start && line.indexOf("<servlet-mapping>")!=-1){
        	        		start = false;
        	        	}
        	        	if (start){
        	        		head.add(line);
        	        	}
        	        	else{
        	        		body.add(line);
                    		if (!line.trim().equals("")){
                    			StringTokenizer t = new StringTokenizer(line.trim(),"<>");
                    			String tag = t.nextToken().trim();
                    			if ( tag.equalsIgnoreCase("url-pattern") ){
                    				String name = t.nextToken().trim();
                    				if (name.startsWith("/")) name = name.substring(1);
                    				if (name.endsWith("/")) name = name.substring(0, name.length()-1);
                    				if (name.endsWith("/*")) name = name.substring(0, name.length()-2);
                    				servlet_names.add(name);
                    			}
                    		}
        	        	}
        	        }
        	        reader.close();
       
        		}
        	}
        }
        
        // Overwrites the web.xml that was copied from the bundle with the merged descriptor.
        File descriptor = new File(webapp_dir_file, "WEB-INF"+File.separator+"web.xml");
        descriptor.delete();
        descriptor.createNewFile();
        
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(descriptor),"UTF-8"));
        for (int i=0; i<head.size(); i++){
        	writer.write((String)head.get(i));
        	writer.newLine();
        	writer.flush();
        }
        
        for (int i=0; i<body.size(); i++){
        	writer.write((String)body.get(i));
        	writer.newLine();
        	writer.flush();
        }

        for (int i=0; i<servlet_mappings.size(); i++){
        	writer.write((String)servlet_mappings.get(i));
        	writer.newLine();
        	writer.flush();
        }
        
        writer.close();

    }

	/*(non-Javadoc)
	 * @see org.eclipse.help.IHelpContentProducer#getInputStream(java.lang.String, java.lang.String, java.util.Locale)
	 */
	public InputStream getInputStream(String plugin_id, String href, Locale locale) {
		
		String lang = EclipseUtil.formatLang(locale);
		EclipseUtil.log(plugin_id,"getInputStream() called: "+plugin_id+"|"+href+"|"+lang);
		
		// The first call records plugin_id. An initialization error is only logged, and the lookup
		// still proceeds.
		if (initialized==false){
			this.plugin_id  = plugin_id;
			try{
				initializeWebapp();
			}catch(Exception e){
				EclipseUtil.log(this.plugin_id,"CustomWebapp: error initializing webapp: "+plugin_id, e);
			}
		}
		
		// try to access resource in companion user workspace webapp.  
		try{
			
			// if resource is in bundle (rather than being a servlet based link) try to access it from companion webapp in workspace:
			if (EclipseUtil.isResource(href, servlet_names)){
			
				if (verbose) EclipseUtil.log(this.plugin_id, "calling getResource: " + href);
				URL root_url = getResourceInWebapp(href, lang);				
				if (root_url==null) return null;
				return root_url.openStream();
			}
			
			// else get content from appserver (for servlets):
			else{
				
				String url_text = base_url+"/"+plugin_id+"/"+href;
				URL url = new URL (url_text);
				url = EclipseUtil.encodeURL(url);
				EclipseUtil.log(plugin_id,"returning content from : "+url.toString());
				return url.openStream();	
			}

		}catch(Exception e){
			EclipseUtil.log(this.plugin_id, "Error returning content: ", e);
		}
		return null;
	}
	
	/**
	 * Canonical paths resolve "..", so an href that leads outside the webapp directory is
	 * rejected. The separator is appended so that a sibling directory whose name starts with the
	 * same text does not match.
	 */
	private boolean isInWebappDir(File file) throws IOException {
		String base = webapp_dir_file.getCanonicalPath();
		String path = file.getCanonicalPath();
		if (!base.endsWith(File.separator)) base = base + File.separator;
		return path.startsWith(base);
	}
	
	private URL getResourceInWebapp(String href, String lang) {
		
		/*
		 ** try to access resource in companion user workspace webapp.  
		 ** lookup order: 
		 **		nl/<language>/<region>/
		 **		nl/<language>/
		 **		nl/en/
		 **		webapp root
		 */
		

		if (File.separatorChar == '/'){
			// Separators in the href are turned into the platform's separator before the href is
			// joined to file paths.
			href = href.replace('\\', '/');
		}
		else if (File.separatorChar == '\\'){
			href = href.replace('/', '\\');
		}
		
		// strip off any characters following first "#" or "?"
		if (href.indexOf("?")!=-1){
			href = href.substring(0,href.indexOf("?"));
		}
		if (href.indexOf("#")!=-1){
			href = href.substring(0,href.indexOf("#"));
		}
			
		URL root_url = null;
		System.out.println("getResource: "+lang+"|"+href);

		try{

			
			String l1 = "nl"+File.separatorChar;
			String temp_path;
			File temp_file;
			
			// For "de_DE" the first candidate is "nl/de/DE/<href>". If that is missing, lang
			// becomes its first two characters, "de", and the lookup goes on to "nl/de/<href>",
			// "nl/en/<href>", and finally "<href>". A lang without "_", such as "fr", starts at
			// "nl/fr/<href>".
			if (lang.indexOf("_")!=-1){
				l1 += lang.replace('_', File.separatorChar)+File.separator;
				temp_path = l1 + href;	
				temp_file = new File(webapp_dir_file,temp_path);
				System.out.println("temp_file path: "+temp_file.getAbsolutePath());
				if ( (temp_file!=null)&&(temp_file.exists())&&isInWebappDir(temp_file) ){
					root_url  = temp_file.toURL();
					return root_url;
				}
				else lang = lang.substring(0,2);
			}
			
			temp_path = "nl"+File.separatorChar;
			temp_path += lang;
			temp_path += File.separatorChar;
			temp_path += href;
			temp_file = new File(webapp_dir_file,temp_path);
			System.out.println("temp_file path1: "+temp_file.getAbsolutePath());
			if ( (temp_file!=null)&&(temp_file.exists())&&isInWebappDir(temp_file) ){
				root_url  = temp_file.toURL();
				return root_url;
			}
			
			temp_path = "nl"+File.separatorChar+"en"+File.separatorChar+href;
			temp_file = new File(webapp_dir_file,temp_path);
			System.out.println("temp_file path2: "+temp_file.getAbsolutePath());
			if ( (temp_file!=null)&&(temp_file.exists())&&isInWebappDir(temp_file) ){
				root_url  = temp_file.toURL();
				return root_url;
			}
			
			temp_file = new File(webapp_dir_file, href);
			if ( (temp_file!=null)&&(temp_file.exists())&&isInWebappDir(temp_file) ){
				root_url  = temp_file.toURL();
				return root_url;
			}
			return null;
		}
		catch(Exception e){
			if (verbose){
				EclipseUtil.log(plugin_id,"getResourceInWebapp failed: ",e);
				e.printStackTrace();
			}
			// Any exception during lookup yields null, the same result as a missing file.
			return null;
		}
	}
}
