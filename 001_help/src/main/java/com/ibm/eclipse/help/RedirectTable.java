package com.ibm.eclipse.help;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Redirect rules for one plugin and language, read from redirect.xml. The constructor throws when
 * the file cannot be parsed.
 */
public class RedirectTable implements ErrorHandler {
	private Hashtable redirect_hash;  //src attribute is key, dest attribute is value
	private Hashtable alt_redirect_hash; //alternate redirects
	private Vector dir_src;           //hold the src attributes so we can determin what dir to use in redirect table
	private String lang;
	private String plugin_id;
	private boolean is_default_lang=false;
	private boolean redirect_all=false;
	private String redirect_all_url="";
	private String locale_string = ""; //the locale path fragment ie nl/<lang>/<country>/ if not en locale
	private String redirect_hostname=null;  //a custom redirect host name that will be used to resolve the redirects that point to other docsets
	private boolean verbose= false;
	private boolean use_alt_redirects = true;
	public RedirectTable(String plugin_id,String lang,String redirect_hostname)throws Exception{
		Path path = new Path("debug.txt");
		Bundle bundle = Platform.getBundle(plugin_id);
		URL url = Platform.find(bundle, path);
		// Presence of debug.txt in the plugin turns on console tracing.
		if(url!=null){
			System.out.println("RedirectTable: verbosity is on: "+plugin_id);
			verbose=true;
		}
		this.plugin_id=plugin_id;
		this.lang=lang;
		if(this.lang.equals("en_US")||this.lang.equals("en")){
			locale_string="";
		}else{
			// Non-English languages read their files under a locale path, e.g. "de_DE" gives
			// "nl/de/DE/".
			locale_string="nl/"+this.lang.replaceAll("_","/")+"/";
		}
		redirect_hash=new Hashtable();
		alt_redirect_hash=new Hashtable();
		dir_src=new Vector();
		if(redirect_hostname!=null&&!redirect_hostname.equals("")){
			if(!redirect_hostname.endsWith("/")){redirect_hostname+="/";}
			if(redirect_hostname.indexOf("localhost")!=-1){
				//if we are using a localhost then our redirects wont work the same
				//since the filesystem is at the root of the host name, so we turn off the use of the alt destinations
				use_alt_redirects=false;
				System.out.println("RedirectTable: Turning off 'use_alt_redirects'.");
			}
			this.redirect_hostname=redirect_hostname+plugin_id+"/";
		}
		loadRedirectFile();
		if(verbose){
			System.out.println("RedirectTable: RedirectTable initialized: "+plugin_id+"|"+lang+"|"+this.redirect_hostname);
		}
	}
	public RedirectTable(String plugin_id,String lang)throws Exception{
		this(plugin_id,lang,null);
	}
	
	public String getRedirectLink(String href){
		if(verbose){
			System.out.println("RedirectTable: getRedirectLink called: "+href);
		}
		//figure out which redirect key is needed from the href
		String new_href=null;
		String redirect_src=null;
		String redirect_dest=null;
		String alt_redirect_dest=null;
		if(!redirect_all){
			// Sources are tried in file order and the first prefix match wins, so a broader source
			// listed earlier hides narrower ones after it.
			for(int i=0;i<dir_src.size();i++){
				String temp_s=(String)dir_src.elementAt(i);
				if(temp_s.endsWith("*")){
					//need to strip the star off the end of the name for the comparison
					temp_s=temp_s.substring(0,(temp_s.length()-1));
				}
				//check for what dir we are in
				if(href.startsWith(temp_s)){
					redirect_src=(String)dir_src.elementAt(i);
					if(verbose){
						System.out.println("RedirectTable: redirect_src found: "+redirect_src);
					}
					break;
				}
			}
			
			// With no matching source, neither the primary nor the alternate destination is tried.
			if(redirect_src==null){
				return null;
			}
			 //get the new dest dir from the key
			redirect_dest=(String)redirect_hash.get(redirect_src);
			alt_redirect_dest=(String)alt_redirect_hash.get(redirect_src);
		}else{
			//we have a page catchall redirect
			redirect_src="*";
			redirect_dest=redirect_all_url;
		}
		if(redirect_dest!=null){
			//construct new href
			if(redirect_dest.endsWith("*")){
				String new_href_dir=redirect_dest.substring(0,(redirect_dest.length()-1));
				String old_url_file=href.substring((redirect_src.length()-1),(href.length()));
				new_href=new_href_dir+old_url_file;
			}else{
				new_href=redirect_dest;
			}	
			
			if(verbose){
				System.out.println("RedirectTable: redirect_dest: "+new_href);
			}
			
			// "../" targets are checked as files in an installed bundle; anything else is checked
			// over the network.
			if(new_href.startsWith("../")){
				if(checkFile(new_href)){
					return new_href;
				}
			}else{
				if(checkURL(new_href)){
					return new_href;
				}
			}
		}
		// The alternate is reached only when the primary is absent or failed its check.
		if(use_alt_redirects&&alt_redirect_dest!=null){
			if(alt_redirect_dest.endsWith("*")){
				String new_href_dir=alt_redirect_dest.substring(0,(alt_redirect_dest.length()-1));
				String old_url_file=href.substring((redirect_src.length()-1),(href.length()));
				new_href=new_href_dir+old_url_file;
			}else{
				new_href=alt_redirect_dest;
			}	
			
			if(verbose){
				System.out.println("RedirectTable: alt_redirect_dest: "+new_href);
			}
			
			if(new_href.startsWith("../")){
				if(checkFile(new_href)){
					return new_href;
				}
			}else{
				if(checkURL(new_href)){
					return new_href;
				}
			}
		}
		return null;
	}
	private boolean checkURL(String url_string){
		try{
			URI uri = new URI(url_string);
			uri=uri.normalize();
			URL url =uri.toURL();
			if(verbose){
				System.out.println("RedirectTable: checkURL: "+url);
			}
			// Non-HTTP URLs such as file: or ftp: fail this cast, so they are reported as not
			// found.
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			int response_code=con.getResponseCode();
			con.disconnect();
			if(verbose){
				System.out.println("RedirectTable: response_code: "+response_code);
			}
			// Only 200, 202 and 302 count as present; other codes, including 301 and 404, do not.
			if(response_code==HttpURLConnection.HTTP_ACCEPTED||response_code==HttpURLConnection.HTTP_OK||response_code==HttpURLConnection.HTTP_MOVED_TEMP){
				return true;
			}
		}catch(Exception e){
			if(verbose){
				System.out.println("RedirectTable: checkURL failed: "+e);
			}
			return false;
		}
		return false;
	}
	
	private boolean checkFile(String filename){
		//remove leading ../
		if(verbose){
			System.out.println("RedirectTable: checkFile: "+filename);
		}
		String plugin_id=this.plugin_id;
		// For example, "../other.plugin/doc/x.html" checks "doc/x.html" in bundle "other.plugin".
		if(filename.startsWith("../")){
			filename=filename.substring(3,(filename.length()));
			//see if this is another plugin
			int index=filename.indexOf("/");
			plugin_id=filename.substring(0,index);
			filename=filename.substring((index+1),filename.length());
				
		}else{
			plugin_id=this.plugin_id;
		}
		//look for the file 
		URL url=findInEclipse(plugin_id,locale_string+filename);
		// The localized path is looked for first, then the same path outside the locale folder.
		if(url==null&&!lang.equals("en_US")&&!lang.equals("en")){
			//the file wasnt found in a loc path so look outside of all loc paths for the file
			url=findInEclipse(plugin_id,filename);
		}
		if(url!=null){
			return true;
		}
		return false;
	}
	private URL findInEclipse(String plugin_id,String filename){
		if(verbose){
			System.out.println("RedirectTable: findInEclipse called: "+plugin_id+"|"+filename);
		}
		URL url=null;
		
		try{
			Path path = new Path(filename);
			//look for resource in the core bundle first
			Bundle bundle = Platform.getBundle(plugin_id);

			if(bundle==null){
				return url;
			}
			url=Platform.find(bundle,path);
			if(url!=null){
				return url;
			}
			
			//didnt find it in the core bundle so lets try the fragments
			Bundle[] fragments=Platform.getFragments(bundle);
			// Fragments are searched in the order the platform returns them, and the first hit
			// wins.
			if(fragments==null||fragments.length==0){
				return null;
			}
			//loop through the fragments looking for the file
			for(int i=0;i<fragments.length;i++){
				url=Platform.find(fragments[i],path);
				if(url!=null){
					//found this way!
					return url;
				}
			}
		}catch(Exception e){
			if(verbose){
				System.out.println("RedirectTable: findInEclipse failed: "+e.toString());
				e.printStackTrace();
			}
		}
		
		return url;
	}
	public void loadRedirectFile()throws Exception{
		Path path = new Path(locale_string+"redirect.xml");
		Bundle bundle = Platform.getBundle(plugin_id);
		Bundle[] fragments=Platform.getFragments(bundle);
		URL url=Platform.find(bundle,path);
		if(url==null){
			for(int i=0;fragments!=null&&i<fragments.length;i++){
				try{
						//resource file did not exist in the core plugin.xml so look in the fragments
						url=Platform.find(fragments[i],path);
						if(url!=null){
							break;
						}
					}catch(Exception e){
					}
				}
			}

			if(url!=null){
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				//do not resolve external entities
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				builder.setErrorHandler(this);
				// Parse errors, recoverable or not, are rethrown through this handler, so a
				// malformed file aborts the load.
				Document document = builder.parse(url.toString());
				loadXMLData(document);
			}
		}
	private void loadXMLData(Node node){
		String name = node.getNodeName();

		if(name.equalsIgnoreCase("redirect")) {
			//found a redirect entry to store
			Element e = (Element)node;
			String source = e.getAttribute("source"); 
			String destination = e.getAttribute("destination");
			String alt_destination=e.getAttribute("alt_destination");
			// getAttribute returns an empty string for a missing attribute, so the length checks
			// are what reject incomplete entries.
			if ( source != null && source.length() != 0 && destination!=null && destination.length()!=0){
				//valid entry
				if(source.equalsIgnoreCase("*")||source.equalsIgnoreCase("/*")){
					//catch all redirect so all xref's should be modified on the fly
					redirect_all=true;
					redirect_all_url=destination;
				}else{
					dir_src.add(source);
					// With a redirect host set, a relative destination gets a host-based alternate
					// that replaces any alt_destination attribute.
					redirect_hash.put(source,destination);
					//if a redirect_host is active and the destination is not a full URL, then use the redirect host for the hostname URL
					if(redirect_hostname!=null&&!destination.toLowerCase().startsWith("http:")&&!destination.toLowerCase().startsWith("https:")&&!destination.toLowerCase().startsWith("ftp:")&&!destination.toLowerCase().startsWith("file:")){
						alt_destination=redirect_hostname+destination;
					}
					if(alt_destination!=null&&!alt_destination.equals("")){
						alt_redirect_hash.put(source,alt_destination);
					}
				}
			}
		}
		NodeList kids = node.getChildNodes();
		int length = kids.getLength();
		// Recursion visits every element, so redirect entries are found at any depth.
		for(int i=0;i<length;i++) {
			Node temp_node = kids.item(i);
			if(temp_node.getNodeType()==Node.ELEMENT_NODE) {
				loadXMLData(temp_node);
			}
		}
	}
	public void error(SAXParseException e)throws SAXParseException { //If there is a recoverable error
		throw e;
		
	}
	public void fatalError(SAXParseException exception)	throws SAXException {
		throw exception;
	}
	/**
	 * Warnings are ignored and do not stop parsing.
	 */
	public void warning(SAXParseException err) throws SAXParseException {
	}

}
