package com.ibm.eclipse.help;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.help.IHelpContentProducer;
import org.osgi.framework.Bundle;

/**
 * Help content producer that answers a request with a small HTML page whose meta refresh points to
 * the redirect target, or returns null when no redirect applies.
 */
public class RedirectFilter implements IHelpContentProducer {
	private Bundle bundle;
	private ILog log;
	private boolean initialized=false;
	private boolean verbose=true;
	private Hashtable redirect_tables; //one table per language
	private Hashtable processed_langs;  // keeps track of which langs have been processed
	private Hashtable redirect_host_table;
	private RedirectFilter plugin; //reference to this class
	
	private String return_string_1 = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2//EN\"><html><head>";
	private String return_string_2 = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">";
	private String return_string_3 = "<meta http-equiv=\"REFRESH\" content=\"0;URL=";
	private String return_string_4 = "\"></head></html>";
	public RedirectFilter(){
		plugin=this;
		redirect_tables=new Hashtable();
		processed_langs=new Hashtable();
		redirect_host_table=new Hashtable();
	}
	
	public InputStream getInputStream(String plugin_id,String href,Locale locale){
		// The redirect.host file is read only once: initialized is set even when reading fails, so
		// later calls never retry it.
		if(!initialized){
			//check for redirect.host file to decide if this doc set has a special alternate redirect host
			Path path = new Path("redirect.host");
			Bundle bundle = Platform.getBundle("com.ibm.eclipse.help");
			log = Platform.getLog(bundle);
			try{
				URL url=Platform.find(bundle,path);
				// When the file is absent, find returns null and this call throws, which lands in
				// the catch below and leaves the host table empty.
				InputStream in = url.openStream();
				if(in!=null){
					//parse the redirect.host file
					BufferedReader br = new BufferedReader(new InputStreamReader(in, "iso-8859-1"));
					String line;
					while((line=br.readLine())!=null){
						// Each line is "plugin|host". Lines with fewer than two fields are
						// skipped, and the host gets a trailing slash.
						StringTokenizer st = new StringTokenizer(line.trim(),"|");
						if(st.countTokens()>1){
							String plugin = st.nextToken();
							String redirect_host=st.nextToken();
							if(!redirect_host.endsWith("/")){redirect_host+="/";}
							if(verbose){
								System.out.println(plugin+"|"+redirect_host);
							}
							redirect_host_table.put(plugin,redirect_host);
						}
					}
					br.close();
					Status status = new Status(Status.INFO, plugin_id, Status.OK,"redirect.host file loaded for "+plugin_id, null);
					if (log!=null){log.log(status);}
				}
				
			}catch(Exception e){
				//no redirect.host so use default
				Status status = new Status(Status.INFO, plugin_id, Status.OK,"Error loading redirect.host file for "+plugin_id, e);
				if (log!=null){log.log(status);}
			}
			initialized=true;
		}
		RedirectTable rt=getRedirectTable(plugin_id,locale.toString());
		// Query strings are dropped before lookup, so "a.html?x=1" is matched as "a.html".
		String filename=href.indexOf("?")!=-1?href.substring(0,href.indexOf("?")):href;
		String new_href=null;
		if(rt!=null){new_href=rt.getRedirectLink(filename);}
		// Non-English locales fall back to the "en" table when their own table has no match.
		if(new_href==null&&!locale.toString().equals("en_US")&&!locale.toString().equals("en")){
			//failed to find a new target HREF so try en locale
			rt=getRedirectTable(plugin_id,"en");
			if(rt!=null){new_href=rt.getRedirectLink(filename);}
		}
		if(new_href!=null){
			//write out html
			try{
				String return_string="";
				// Absolute URLs go into the refresh tag unchanged; anything else is taken as
				// relative to the requested document.
				if(new_href.toLowerCase().startsWith("http:")||new_href.toLowerCase().startsWith("https:")||new_href.toLowerCase().startsWith("ftp:")||new_href.toLowerCase().startsWith("file:")){
					//this is a remote URL so redirect to it directly
					return_string=return_string_1+
						return_string_2+return_string_3+
						new_href+return_string_4;
				}else{
					//local file reference, so we have to use a relative url
					//need to figure out how many "back" tags to use (depends how deep we are in the document heirarchy)
					String back_dir_string="";
					int index=0;
					int dir_count=0;
					// One "../" is added per slash in the request path. For example,
					// "topic/ch1/page.html" gives "../../", so the link climbs back to the help
					// root.
					index=filename.indexOf("/");
					while(index!=-1){
						index=filename.indexOf("/",index+1);
						dir_count++;
						if(dir_count>0){back_dir_string+="../";}
					}
					return_string=return_string_1+
						return_string_2+return_string_3+
						back_dir_string+new_href+return_string_4;
				}
				// Bytes are UTF-8 to match the charset declared in return_string_2.
				ByteArrayInputStream in = new ByteArrayInputStream(return_string.getBytes("UTF-8"));
				return in;
			}catch(Exception e){
				Status status = new Status(Status.INFO, plugin_id, Status.OK,"error writing out the redirect HTML file to browser:", e);
				if (log!=null){log.log(status);}
			}
		}
		return null;
	}
	/**
	 * Tables are cached by language alone. A load that throws stores nothing, so the next call for
	 * that language tries again.
	 */
	private synchronized RedirectTable getRedirectTable(String plugin_id,String lang){
		Boolean processed = (Boolean)processed_langs.get(lang);
		//check to see if a table for this lang has been loaded 
		if(processed==null||processed.booleanValue()==false){
			try{
				String hostname=(String)redirect_host_table.get(plugin_id);
				RedirectTable temp_table;
				if(hostname!=null){
					temp_table=new RedirectTable(plugin_id,lang,hostname);
				}else{
					temp_table=new RedirectTable(plugin_id,lang);
				}
				redirect_tables.put(lang,temp_table); //createa new redirect table
				processed_langs.put(lang,new Boolean(true)); //mark this lang as processed so things walk faster next time
			}catch(Exception e){
				Status status = new Status(Status.INFO, plugin_id, Status.OK,"problem loading the redirect table for: "+lang, e);
				if (log!=null){log.log(status);}
			}
		}
		return (RedirectTable)redirect_tables.get(lang); //retrieve an existing redirect table 
		
	}
	
}
