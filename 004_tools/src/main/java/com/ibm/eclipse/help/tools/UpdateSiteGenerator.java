/*
 * Builds an Eclipse update site from plugin jars. main checks the site directory, its plugins
 * folder and a properties file, then indexes the plugin jars by id, keeping the highest version of
 * each. A required code feature is built from a comma-separated plugin list, and a required
 * content feature from a navigation XML file, whose topics and anchors also yield optional
 * features. Each feature becomes a jar holding a generated feature.xml plus an entry in the shared
 * site map, which main writes out last. The prefix, language code and plugin index are instance
 * state shared by every step, so loadPlugins has to run before the generators.
 */
package com.ibm.eclipse.help.tools;

import com.ibm.ua.install.Feature;
import com.ibm.ua.install.Plugin;
import com.ibm.ua.install.SiteMap;
import com.ibm.ua.install.SiteMapEntry;
import com.ibm.ua.util.DOMUtil;
import com.ibm.ua.util.FileUtil;
import com.ibm.ua.util.JarUtil;
import com.ibm.ua.util.LogUtil;
import com.ibm.ua.util.XMLParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UpdateSiteGenerator 
{
	/**
	 * Compared case-insensitively with languageCode; when they match, feature ids get no language
	 * suffix, but localized plugin lookups still try the id plus ".en" first.
	 */
	public static String LANGUAGE_CODE_ENGLISH = "en";

	/**
	 * Set from content_feature_prefix in generateContentFeatures and prepended to every plugin
	 * name taken from navigation files; code feature plugin ids are used without it.
	 */
	private String prefix = "";

	/**
	 * Created by main under the update site directory; it receives each feature jar and, briefly,
	 * the feature.xml that goes into it.
	 */
	private File  featureDirectory        = null;
	private File  pluginsDirectory        = null;  
	private File  updateSiteDirectory     = null;

	/**
	 * Holds the code_feature_* and content_feature_* keys read by the two generators.
	 */
	private Properties featureProperties  = null;

	private String languageCode       = "";
	/**
	 * Maps plugin id to the highest-version Plugin found among the jars; loadPlugins fills it, and
	 * addPlugin and loadNavigationDocument read it.
	 */
	private Hashtable availablePlugins     = new Hashtable(); 

	/**
	 * Collects one entry per written feature; main writes it as the site XML after all features
	 * are generated.
	 */
	private SiteMap siteMap               = new SiteMap();   


	public static void main(String [] args) throws Exception
	{
		// Expects exactly the site directory, the language code and the properties file path, in
		// that order.
		if( args.length != 3 )
		{
			System.out.println("Usage:  UpdateSiteGenerator <updateSiteDirectory> <language_code> <properties_file>");
			return;
		}

		try
		{
			//========================================================================
			//  Initiate update site generation process
			//========================================================================

			LogUtil.info("Generating Update Site");


			//========================================================================
			//  Validate update site directory
			//========================================================================

			UpdateSiteGenerator builder               = new UpdateSiteGenerator();                      
			builder.updateSiteDirectory = new File(args[0]);

			// The site directory and its plugins subfolder must already exist; only the features
			// folder is created here.
			if( !builder.updateSiteDirectory.exists() )
			{
				throw new FileNotFoundException("The update site directory does not exist: " + args[0]);
			}

			LogUtil.info("Update Site Directory: " + builder.updateSiteDirectory.getPath());


			//========================================================================
			//  Validate plugins directory
			//========================================================================
			builder.pluginsDirectory   = new File(builder.updateSiteDirectory, "plugins");

			if( !builder.pluginsDirectory.exists() )
			{
				throw new FileNotFoundException("The plugins directory does not exist: " + builder.pluginsDirectory.getPath());
			}


			//========================================================================
			//  Create features directory
			//========================================================================
			builder.featureDirectory   = new File(builder.updateSiteDirectory, "features");

			// The mkdir result is not checked, so an existing features directory is reused as it
			// is.
			builder.featureDirectory.mkdir();


			//========================================================================
			//  Set language code
			//========================================================================
			builder.languageCode = args[1];

			LogUtil.info("Language Code: " + builder.languageCode);


			//========================================================================
			//  Validate properties file and load properties into temporary store
			//========================================================================
		
			File   propertiesFile     = new File(args[2]);
			if( !propertiesFile.exists() )
			{
				throw new Exception("Feature Properties File does not exist: " + args[2]);
			}

			LogUtil.info("Feature Properties File: " + propertiesFile.getPath());


			// The properties are loaded fully before any generation, because both generators read
			// their keys from this object.
			builder.featureProperties = new Properties();
			FileInputStream propertiesStream = new FileInputStream(propertiesFile);
			builder.featureProperties.load(propertiesStream);
			propertiesStream.close();

	
			//========================================================================
			//  Load available plugins and generate features      
			//========================================================================

			builder.loadPlugins();                         
			// The generators resolve every id through availablePlugins, so they depend on
			// loadPlugins running first; the content pass then sets prefix for the later lookups.
			builder.generateCodeFeatures();
			builder.generateContentFeatures();
	
			//========================================================================
			//  Write Site Map
			//========================================================================

			builder.siteMap.writeSiteXml(builder.updateSiteDirectory);    
		}
		catch(Exception e)
		{
			// Logged and rethrown, so any failure in a required step ends the run with the
			// exception.
			LogUtil.error(e);
			throw e;
		}
	}


	//========================================================================
	//  Generate code feature
	//========================================================================
	private void generateCodeFeatures() throws Exception
	{
		// Builds the required code feature from code_feature_id, code_feature_label and the
		// comma-separated code_feature_plugins. Any listed plugin that cannot be resolved aborts
		// with an exception.
		try
		{
			String  featureId      = featureProperties.getProperty("code_feature_id");
			String  pluginList     = featureProperties.getProperty("code_feature_plugins");
			String  featureLabel   = featureProperties.getProperty("code_feature_label");

			// Items are not trimmed, so "a, b" looks up " b" with its leading space.
			String[]plugins        = pluginList.split(",");             
			Feature feature        = new Feature();


			feature.setId(featureId);  
			feature.setLabel(featureLabel); 


			// Keyed by plugin id, so a duplicate in the list collapses to one entry; a localized
			// match adds both the localized and the base entry.
			Hashtable pluginMap = new Hashtable();
			for( int i = 0; i < plugins.length; i++ )
			{
				String pluginId = plugins[i];
				if( !addPlugin(pluginMap, pluginId) )
				{
					Exception e = new Exception("Required plugin does not exist: " + pluginId);

					LogUtil.error(e);      
					throw e;
				}
			}
			// The feature takes the highest version among its plugins, as judged by largerPlugin.
			feature.setVersion(largestPlugin(pluginMap).getVersion());

			// The array follows the Hashtable's enumeration order, not the order of the property
			// list.
			Plugin[] pluginArray = new Plugin[pluginMap.size()];
			Enumeration featureElements = pluginMap.elements();
			for( int i = 0; featureElements.hasMoreElements(); i++ )
			{     
				pluginArray[i] = (Plugin)featureElements.nextElement();
			}
			feature.setPlugins(pluginArray);
			writeFeature(feature, SiteMapEntry.TYPE_REQUIRED);
		}  
		catch (Exception e)
		{
			LogUtil.error("Unable to generate code features", e);
			throw e;
		}
	}



	//========================================================================
	//  Generate navigation file based features
	//========================================================================
	private void generateContentFeatures() throws Exception
	{
		// Builds the required content feature from the navigation file named by
		// content_feature_navfile. Root topics pointing into other plugins add those plugins to
		// it, other root topics become optional features of their own, and root anchors become
		// optional features through createFeatureFromUrl.
		try
		{
			String navFile         = featureProperties.getProperty("content_feature_navfile");
			String featureId       = featureProperties.getProperty("content_feature_id");

			// Stored on the instance because createFeatureFromTopic, createFeatureFromUrl,
			// readPluginLevelTopic and loadNavigationDocument all prepend it.
			this.prefix            = featureProperties.getProperty("content_feature_prefix");

			String  pluginList     = featureProperties.getProperty("content_feature_plugins");
			String [] plugins      = pluginList.split(",");       


			Feature feature        = new Feature();

			String  englishFeature = featureId;             

			// For example, id "docs" with language code "de" gives "docs.de"; with "en" or "EN" it
			// stays "docs".
			if( !this.languageCode.equalsIgnoreCase(LANGUAGE_CODE_ENGLISH) )
			{
				englishFeature += "." + this.languageCode;         
			}
			feature.setId(englishFeature); 

			// Gathers the listed plugins, which must exist, then the feature id itself as a
			// plugin, whose result is ignored so a miss only warns, then the plugins named by root
			// topics.
			Hashtable featureMap = new Hashtable();
			for( int i = 0; i < plugins.length; i++ )
			{
				String pluginId = plugins[i]; 
				if( !addPlugin(featureMap, pluginId) )
				{
					Exception e = new Exception("Required plugin does not exist: " + pluginId);

					LogUtil.error(e);      
					throw e;
				}
			}

			//========================================================================
			//  Include the specified feature as a plugin
			//======================================================================== 
			addPlugin(featureMap, featureId);

			//======================================================================== 
			//  Load Navigation XML
			//========================================================================
			Document navDoc  = loadNavigationDocument(navFile);                  
			// The root element's label attribute becomes the feature label.
			Element  rootElement  = navDoc.getDocumentElement();  

			feature.setLabel(rootElement.getAttribute("label"));

			List topics = DOMUtil.getChildren(rootElement, "topic","href");
			for( int i = 0; i < topics.size(); i++ )
			{
				String topicUrl = ((Element)topics.get(i)).getAttribute("href");
				// An href like "../doc.plugin/topics/a.html" names another plugin, which joins
				// this feature; any other href starts a separate optional feature.
				if( topicUrl.startsWith("../") )
				{
					// Tracing "../doc.plugin/topics/a.html": after dropping "../" the text up to
					// the next slash is "doc.plugin", which is then prefixed. The href needs a
					// slash after the plugin segment for substring to succeed.
					String pluginUrl  = topicUrl.substring(3);
					int    topicIndex = pluginUrl.indexOf("/");
					String pluginName = pluginUrl.substring(0,topicIndex);

					pluginName = this.prefix + pluginName;
					if( !addPlugin(featureMap, pluginName) )
					{
						Exception e = new Exception("Required plugin does not exist: " + pluginName);

						LogUtil.error(e);      
						throw e;
					}
				}
				else
				{
					// The topic's plugins go into its own feature, not into featureMap.
					createFeatureFromTopic((Element)topics.get(i));
				}   
			}
			feature.setVersion(largestPlugin(featureMap).getVersion());

			Plugin[] featureArray = new Plugin[featureMap.size()];
			Enumeration featureElements = featureMap.elements();
			for( int i = 0; featureElements.hasMoreElements(); i++ )
			{     
				featureArray[i] = (Plugin)featureElements.nextElement();
			}
			feature.setPlugins(featureArray);
			writeFeature(feature, SiteMapEntry.TYPE_REQUIRED);


			//========================================================================
			//  Create individual feature files for any features defined a level 1
			//========================================================================
			List entries = DOMUtil.getChildren(rootElement, "anchor","id");
			// Each root anchor id is a path such as "doc.plugin/toc.xml", whose first segment
			// names the plugin of an optional feature.
			for( int i = 0; i < entries.size(); i++ )
			{
				String url = ((Element)entries.get(i)).getAttribute("id");

				createFeatureFromUrl(url);   
			}
		}  
		catch (Exception e)
		{
			// Unlike the optional feature builders, failures here are rethrown, ending the run.
			LogUtil.error("Unable to generate content features", e);
			throw e;
		}
	}



	//============================================================================
	//    Create a feature from a url leading from a navigation file
	//============================================================================
	public void createFeatureFromUrl(String url) throws Exception
	{
		// Builds one optional feature from an anchor path: the plugin is the first path segment
		// with the prefix added, and the label comes from the root element of the navigation file
		// at that path.
		try
		{
			Feature feature        = new Feature();
			Hashtable featureMap   = new Hashtable();

			String pluginName      = this.prefix + separatePluginNameFromUrl(url);
			// The result is ignored; if the plugin is missing the map stays empty, largestPlugin
			// throws, and the catch below skips this feature.
			addPlugin(featureMap, pluginName);

			String featureId       = pluginName;

			if( !this.languageCode.equalsIgnoreCase(LANGUAGE_CODE_ENGLISH) )
			{
				featureId += "." + this.languageCode;
			}
			feature.setId(featureId); 

			//========================================================================
			//  Load nav file and find the top-level element's label
			//========================================================================
			Document navDoc       = loadNavigationDocument(url);                  
			// loadNavigationDocument opens the path inside the plugin jar, preferring the
			// localized plugin's nl folder.
			Element  rootElement  = navDoc.getDocumentElement();                    
			feature.setLabel(rootElement.getAttribute("label"));
	
			feature.setVersion(largestPlugin(featureMap).getVersion());

			Plugin[] featureArray = new Plugin[featureMap.size()];
			Enumeration featureElements = featureMap.elements();
			for( int i = 0; featureElements.hasMoreElements(); i++ )
			{     
				featureArray[i] = (Plugin)featureElements.nextElement();
			}
			feature.setPlugins(featureArray);

			writeFeature(feature, SiteMapEntry.TYPE_OPTIONAL);
		}
		catch(Exception e)
		{
			// Errors are logged and swallowed, so one bad anchor does not stop the remaining
			// features.
			LogUtil.error("Unable to create feature from url: " + " Url(" + url + ")", e);
		}
	}



	/**
	 * Reduces the map's plugins to the one with the highest version. The map must not be empty:
	 * the first nextElement would throw on an empty enumeration.
	 */
	public Plugin largestPlugin(Hashtable featureMap) throws Exception
	{
		Enumeration elements = featureMap.elements();
		Plugin largestPlugin = (Plugin)elements.nextElement();
		while( elements.hasMoreElements() )
		{
			// On equal versions largerPlugin returns its second argument, so the later enumerated
			// plugin wins a tie.
			largestPlugin = largerPlugin(largestPlugin, (Plugin)elements.nextElement());
		}
		return largestPlugin;
	}




	//========================================================================
	//   Create a feature from a topic element that contains other topics
	//========================================================================
	public void createFeatureFromTopic(Element topic) throws Exception
	{
		// Builds an optional feature from a topic whose href does not point into another plugin.
		// The id comes from separateIdFromHref plus prefix and language suffix, and the plugins
		// come from the topic's anchors and from every nested topic, walked recursively.
		Feature feature      = new Feature();

		String topicHref  = topic.getAttribute("href");     
		String topicLabel = topic.getAttribute("label");     

		try
		{
			LogUtil.info("Href(" + topicHref + ") Label(" + topicLabel + ")");

			String featureId = this.prefix + separateIdFromHref(topicHref);

			if( !languageCode.equalsIgnoreCase(LANGUAGE_CODE_ENGLISH) )
			{
				featureId += "." + languageCode;         
			}
			feature.setId(featureId);
			feature.setLabel(topicLabel);


			Hashtable featureMap = new Hashtable();      
			List entries = DOMUtil.getChildren(topic, "anchor","id");
			// Missing anchor plugins only warn here, because addPlugin's result is ignored.
			for( int i = 0; i < entries.size(); i++ )
			{
				String pluginId = ((Element)entries.get(i)).getAttribute("id");

				addPlugin(featureMap, this.prefix + separatePluginNameFromUrl(pluginId));   
			}

			//========================================================================
			//   Get top level topics to create plugin list
			//========================================================================

			List topics = DOMUtil.getChildren(topic, "topic","href");
			// Each child topic and its descendants add their plugins to this same map.
			for( int i = 0; i < topics.size(); i++ )
			{
				readPluginLevelTopic((Element)topics.get(i), featureMap);
			}  

			// A topic with no resolvable plugins produces no feature and no site map entry.
			if( featureMap.size() == 0 )
			{
				LogUtil.info("Not creating feature, no plugins exist: " + feature.getId());
				return;
			}

			feature.setVersion(largestPlugin(featureMap).getVersion());

			Plugin[] featureArray = new Plugin[featureMap.size()];
			Enumeration featureElements = featureMap.elements();
			for( int i = 0; featureElements.hasMoreElements(); i++ )
			{     
				featureArray[i] = (Plugin)featureElements.nextElement();
			}
			feature.setPlugins(featureArray);
			writeFeature(feature, SiteMapEntry.TYPE_OPTIONAL);
		}
		catch(Exception e)
		{
			// Errors are logged and swallowed, so the content feature and other topics continue.
			LogUtil.error("Unable to create feature from topic: " + " Topic(" + topicHref + ")", e);
		}
	}



	/**
	 * Recursively adds to featureMap the plugin named by this topic's "../plugin/..." href, the
	 * plugins of its anchors, and those of all its descendant topics. Missing plugins only warn;
	 * thrown errors are rethrown to the caller.
	 */
	public void readPluginLevelTopic(Element topic, Hashtable featureMap) throws Exception
	{  
		String href  = topic.getAttribute("href");

		try
		{
			if( href.startsWith("../") )
			{
				String pluginUrl  = href.substring(3);
				int    topicIndex = pluginUrl.indexOf("/");

				// Example: "../x.doc/a.html" yields "x.doc", added with the prefix.
				String pluginName = pluginUrl.substring(0,topicIndex);
				addPlugin(featureMap, this.prefix + pluginName);
			}

			//========================================================================
			//   Add any anchor files to the plugin map
			//========================================================================
			List anchors = DOMUtil.getChildren(topic, "anchor","id"); 
			for( int i = 0; i < anchors.size(); i++ )
			{
				String pluginId = ((Element)anchors.get(i)).getAttribute("id");

				addPlugin(featureMap, this.prefix + separatePluginNameFromUrl(pluginId));   
			}


			List topics = DOMUtil.getChildren(topic, "topic","href");
			for( int i = 0; i < topics.size(); i++ )
			{
				readPluginLevelTopic((Element)topics.get(i), featureMap);
			}  
		}
		catch(Exception e)
		{ 
			LogUtil.error("Unable to read plugin level topic: " + href, e);  
			throw e;
		}
	}


	//========================================================================
	//     Determine if the plugin specified exists within the update site
	//========================================================================
	public boolean addPlugin(Hashtable featureMap, String pluginId) throws Exception
	{
		// Resolves pluginId against availablePlugins and adds it to featureMap. The localized id
		// (pluginId plus "." plus language code) is tried first, then the bare id. Returns true if
		// the id was already present or was found, false after a warning otherwise.
		try
		{                                                    
			// An id already in the map counts as found and is not looked up again.
			if( featureMap.get(pluginId) != null )
			{
				return true;
			}

			String  localizedPluginId = pluginId + "." + this.languageCode;
			Plugin  plugin            = null;  

			if( featureMap.get(pluginId) != null )
			{
				return true;
			}

			// Example: "guide" with language "de" is first tried as "guide.de".
			plugin  = (Plugin)availablePlugins.get(localizedPluginId);
			if( plugin != null )
			{                  
				// The localized plugin goes in under its own id, and a base entry is added beside
				// it.
				featureMap.put(localizedPluginId, plugin);

				plugin  = new Plugin(); 

				plugin.setId(pluginId);
				String[] components = (((Plugin)availablePlugins.get(localizedPluginId)).getVersion() + ".0.0").split("[.]");
			
				plugin.setVersion(components[0] + "." + components[1] + "." + components[2] + ".0");
				// This base entry is built whether or not a jar for the bare id exists, and no
				// sizes are set on it.
				featureMap.put(pluginId, plugin);

				return true;
			}

			// Used only when no localized plugin exists.
			plugin  = (Plugin)availablePlugins.get(pluginId);
			if( plugin != null )
			{                  
				featureMap.put(pluginId, plugin);

				return true;
			}

			LogUtil.warning("Plugin does not exist for id: " + pluginId);
			return false;
		}
		catch(Exception e)
		{
			LogUtil.error("Error adding plugin to feature: " + pluginId, e);   
			throw e;
		}    
	}



	//========================================================================
	//     Generate feature jar for the specified feature
	//========================================================================
	public void writeFeature(Feature feature, String siteMapType) throws Exception
	{   
		try
		{
			// Writes feature.xml for the feature, packs it into features/<id>_<version>.jar,
			// deletes the xml and records a site map entry of the given type. Each call reuses the
			// same feature.xml path.
			Plugin[] plugins = feature.getPlugins();

			ArrayList xml = new ArrayList();
			xml.add("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			xml.add("");
			xml.add("<feature");
			// Only the label is escaped; the id and version strings are inserted as they are.
			xml.add("    id=\""      + feature.getId() + "\"");
			xml.add("    label=\""   + escapeXml(feature.getLabel()) + "\"");
			xml.add("    version=\"" + feature.getVersion() + "\">");
			xml.add("");
			xml.add("   <license url=\"license\">");
			xml.add("   [License goes here]");
			xml.add("   </license>");


			for( int i = 0; i < plugins.length; i++ )
			{     
				Plugin plugin = plugins[i];

				xml.add("");
				xml.add("    <plugin");
				xml.add("       id=\""            + plugin.getId() + "\""); 
				xml.add("       download-size=\"" + plugin.getDownloadSize() + "\""); 
				xml.add("       install-size=\""  + plugin.getInstallSize() + "\""); 
				xml.add("       version=\""       + plugin.getVersion() + "\"");
				xml.add("       />");      
			}


			xml.add("");
			xml.add("   <url>");
			xml.add("      <update label=\"Update Site\" url=\"\"/>");
			xml.add("   </url>");
			xml.add("");
			xml.add("</feature>");

			File featureXml = new File(featureDirectory, "feature.xml");
			LogUtil.info("Creating Feature File: " + featureXml.getPath());

			FileUtil.write(featureXml, xml, false, XMLParser.UTF8, true);

			// The jar name follows id_version, the same pattern createPluginFromFileName parses,
			// for example "docs.de_1.2.0.0.jar".
			String jarName  = feature.getId() + "_" + feature.getVersion() + ".jar";
			File   jarFile  = new File(featureDirectory, jarName);

			Hashtable contents = new Hashtable(1);
			contents.put(featureXml.getName(), featureXml);

			// An existing jar of the same name is removed first, so a rerun replaces it.
			if( jarFile.exists() )
			{
				jarFile.delete();
			}
			JarUtil.create(jarFile, contents);
			LogUtil.info("Created Feature Jar:  JarName(" + jarName + ")  Plugins(" + plugins.length +  ")");

			// The xml is only a staging file; removing it leaves just the jar in the features
			// folder.
			featureXml.delete();

			// The entry is added only after the jar exists, so the site map lists only features
			// whose jar was created.
			SiteMapEntry siteMapEntry  = new SiteMapEntry(feature, jarName, siteMapType);
			siteMap.addEntry(siteMapEntry);  
		}
		catch(Exception e)
		{
			LogUtil.error("Unable to Create Feature: " + feature, e);

			throw e;             
		}     
	}


	//========================================================================
	//     Escape text for use inside a double-quoted XML attribute
	//========================================================================
	private static String escapeXml(String value)
	{
		// Null passes through unchanged, which writeFeature then prints as the text null.
		if( value == null )
		{
			return null;
		}
		// "&" is replaced first; done later it would turn the "&" of "&quot;" into "&amp;quot;".
		// Example: a "b" & <c> becomes a &quot;b&quot; &amp; &lt;c> (">" is left as it is).
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}




	//========================================================================
	//     Separate the feature id from the href
	//========================================================================
	public String separateIdFromHref(String href) throws Exception
	{
		// Derives an id from a topic href. The first pass takes the text before the first dot, as
		// in "intro.html" giving "intro". If the dot is missing or at position 0, the second pass
		// takes the segment after the first slash: "./guide/index.html" gives "guide". If neither
		// pass yields text, an exception is thrown.
		int    endPointIndex = href.indexOf('.');

		String id     = "";

		// First Pass
		if( endPointIndex > 0 )
		{
			// A dot at index 0 does not count, so hrefs starting with "." fall through to the
			// second pass.
			id = href.substring(0,  endPointIndex);
		}

		if( id.equals("") )
		{
			// Second Pass
			int startPointIndex = href.indexOf('/');                           

			if( startPointIndex > 0 )
			{
				// Without a second slash the whole remainder is used: "./guide" gives "guide".
				String remainder = href.substring(startPointIndex + 1);
				id = remainder;

				endPointIndex = remainder.indexOf('/');
				if( endPointIndex > 0 )
				{
					id = remainder.substring(0, endPointIndex);
				}
			}

			if( id.equals("") )
			{
				throw new Exception("Name is invalid for the HREF: " + href);
			}         
		}

		LogUtil.info("Href(" + href  + ") ID: " + id);

		return id;
 	}



	//========================================================================
	//     Separate the plugin Id from a URl definition
	//========================================================================
	public String separatePluginNameFromUrl(String url) throws Exception
	{
		// Returns the text before the first slash: "doc.plugin/toc.xml" gives "doc.plugin". Paths
		// with no slash, or with one at index 0, throw.
		int    endPointIndex = url.indexOf('/');

		String name          = "";


		// First Pass
		if( endPointIndex > 0 )
		{
			name = url.substring(0,  endPointIndex);
		}

		if( name.equals("") )
		{
			throw new Exception("Name is invalid for the URL: " + url);
		}

		return name;
 	}



	/**
	 * Returns the plugin with the higher dotted version. The first three components compare as
	 * integers, so 1.10 beats 1.9, and the rest compare as strings, so "v2" beats "v10".
	 * Non-numeric text in the first three components makes the Integer constructor throw.
	 */
	public Plugin largerPlugin(Plugin pluginA, Plugin pluginB) throws Exception
	{
		String[] componentsA = pluginA.getVersion().split("[.]");
		String[] componentsB = pluginB.getVersion().split("[.]");

		// Only positions both versions have are compared; the first difference decides.
		for( int i = 0; i < componentsA.length && i < componentsB.length; i++ )
		{
			// the qualifier after major.minor.service compares as text
			Comparable a = (i < 3) ? (Comparable) new Integer(componentsA[i]) : componentsA[i];
			Comparable b = (i < 3) ? (Comparable) new Integer(componentsB[i]) : componentsB[i];

			if( a.compareTo(b) < 0 )
			{
				return pluginB;
			}
			else if( a.compareTo(b) > 0 )
			{
				return pluginA;
			}
		}

		// With all shared components equal, the longer version wins, so 1.0.0.a beats 1.0.0; equal
		// lengths return pluginB.
		return (componentsA.length > componentsB.length) ? pluginA: pluginB;
	}



	//=======================================================================
	//   Load Plugin information into memory
	//=======================================================================

	public void loadPlugins() throws Exception
	{
		// Rebuilds availablePlugins from the jars in the plugins folder. Each id keeps only its
		// highest version, along with that jar's sizes.
		try
		{
			//===================================================================
			//   Create available plugins table
			//===================================================================
			availablePlugins   = new Hashtable();

			// The plugin is built from the jar's file name alone, so names have to follow
			// id_version.jar.
			File[] files   = FileUtil.listFiles(pluginsDirectory,"jar");

			for( int i = 0; i < files.length; i++ )
			{
				File file   = files[i];

				Plugin plugin = createPluginFromFileName(file.getName());
				// Install size comes from JarUtil over the jar; download size is the jar file's
				// byte length.
				plugin.setInstallSize( JarUtil.size(file) );
				plugin.setDownloadSize( file.length() );

				String      id       = plugin.getId();
				Plugin      mapPlugin = (Plugin)availablePlugins.get(id);  

				if( mapPlugin != null )
				{
					// Argument order matters: on an exact version tie largerPlugin returns
					// mapPlugin, so the jar listed first is kept.
					plugin = largerPlugin(plugin, mapPlugin);     
				}
				availablePlugins.put(id, plugin);
			}               
		}
		catch(Exception e)
		{
			LogUtil.error("Cannot load plugins.", e);   
			throw e;
		}
	}




	/**
	 * Parses "id_version.ext" into a Plugin: "doc.plugin_1.2.0.jar" gives id "doc.plugin" and
	 * version "1.2.0". The name needs a dot and an underscore, or substring throws. Any id
	 * containing a dot after its first character is marked as a fragment.
	 */
	public Plugin createPluginFromFileName(String name)
	{
      Plugin plugin = new Plugin();

		// Only the text after the last dot is dropped as the extension, so version dots stay in
		// place.
		name     = name.substring(0, name.lastIndexOf("."));

		// The last underscore splits id from version, so underscores inside the id are kept.
		int versionSearch = name.lastIndexOf('_');            
		plugin.setVersion(name.substring(versionSearch  + 1));
		name = name.substring(0, versionSearch);
		if (name.indexOf('.') > 0) {
			plugin.setFragment(true);
		}
		plugin.setId(name);
		return plugin;
	}



	//========================================================================
	//    Load Navigation Document
	//========================================================================

	public Document loadNavigationDocument(String path) throws Exception
	{        
		URL    url    = null;

		try
		{
			LogUtil.info("Navigation File: " + path);

			// Only the first two segments are used, so "a/b/c.xml" reads "b"; a path without a
			// slash throws when components[1] is read.
			String[] components     = path.split("[/]");

			String pluginName       = this.prefix + components[0] + "." + this.languageCode;
			// Dots in the language code become folders: "pt.BR" gives "nl/pt/BR/toc.xml".
			String topicPath        = "nl/" + this.languageCode.replaceAll("[.]", "/") +  "/" + components[1];
			Plugin plugin           = ((Plugin)availablePlugins.get(pluginName));

			// Without a localized plugin the file is read from the base plugin's root.
			if( plugin == null )
			{
				topicPath    =  components[1];
				pluginName    = this.prefix + components[0];

				plugin = ((Plugin)availablePlugins.get(pluginName));

				if( plugin == null )
				{
					throw new Exception("Navigation File Plugin does not exist: " + pluginName);
				}
			}

			// The version from availablePlugins rebuilds the jar file name that loadPlugins
			// parsed.
			pluginName  = pluginName + "_" + plugin.getVersion();

			File pluginFile  = new File(pluginsDirectory, pluginName + ".jar");

			if( !pluginFile.exists() )
			{
				throw new FileNotFoundException("The navigation file jar cannot be found: " + pluginFile.getPath());
			}

			// The jar URL scheme reads the entry straight from the archive without extracting it.
			url = new URL("jar:file:" + pluginFile.getPath() + "!/" + topicPath);
		
			InputStream in = url.openStream(); 
			Document doc = new XMLParser().parse(in, false, XMLParser.UTF8);

			// The stream is closed only after parsing succeeds; on failure the catch logs the path
			// and rethrows.
			in.close();

			return doc;
		}
		catch(Exception e)
		{
			LogUtil.error("Unable to Load Navigation Document: " + path, e);

			throw e;
		}
	}
}
