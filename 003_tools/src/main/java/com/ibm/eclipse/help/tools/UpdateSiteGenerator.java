/*
 * Builds an Eclipse update site from an XML definition. main validates the site, plugins and
 * features directories and the language list. Then loadPlugins indexes every plugin jar by id,
 * createUpdateSite turns each feature element into a feature jar once per language, and
 * pluginsReferenceCheck fails the run when an indexed plugin was never placed in a feature. The
 * instance fields carry state between these calls: availablePlugins must be filled before any
 * feature is built, and the language and navigation fields are reset for each language.
 * pluginsUsedHashSet and siteMap collect results across all languages, and the site map is saved
 * once at the end.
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
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UpdateSiteGenerator
{
	/**
	 * Element and attribute names read from the update site definition, plugin.xml and navigation
	 * files; "true" is matched ignoring case for the required and default attributes.
	 */
	public static final String DEFAULT			= "default";
	public static final String EXTENSION		= "extension";
	public static final String FEATURE			= "feature";
	public static final String FILE				= "file";
	public static final String HREF				= "href";
	public static final String ID				= "id";
	public static final String LABEL			= "label";
	public static final String NAV				= "nav";
	public static final String NAVPLUGIN		= "navplugin";
	public static final String PLUGIN			= "plugin";
	public static final String REQUIRED			= "required";
	public static final String TOC				= "toc";
	public static final String TOPIC			= "topic";
	public static final String TRUE				= "true";
	
	public static final String FILE_DEFINITION_ERROR	= "The UpdateSite.xml file is incorrectly formatted: ";
	public static final String ECLIPSE_PLUGIN_MISSING	= "Required Eclipse plugin does not exist: ";
	
	// Globals
	public static String LANGUAGE_CODE_ENGLISH = "en";
	private String prefix				 			= "";
	private File featureDirectory		 			= null;
	private File pluginsDirectory		 			= null;
	private File updateSiteDirectory		 		= null;
	/**
	 * Current language code and its slash-separated path. createUpdateSite overwrites both for
	 * each language, and the add and label methods read them to form locale ids such as
	 * "<id>.<code>" and paths such as "nl/<path>/...".
	 */
	private String languageCode			 			= "";
	private String languagePath			 			= "";
	/**
	 * Parallel arrays split from the comma-separated argument. They have the same length because
	 * the dot-to-slash replacement never touches commas.
	 */
	private String[] languageCodes		 			= null;
	private String[] languagePaths		 			= null;
	/**
	 * Maps each plugin id to the Plugin with the highest version found in the plugins directory;
	 * filled by loadPlugins.
	 */
	private Hashtable availablePlugins	 			= new Hashtable();
	/**
	 * Ids placed in any feature for any language; pluginsReferenceCheck compares these against the
	 * keys of availablePlugins.
	 */
	private HashSet pluginsUsedHashSet		 		= new HashSet();
	/**
	 * Collects one entry per feature jar across all languages.
	 */
	private SiteMap siteMap							= new SiteMap();
	/**
	 * Root of the parsed navigation file and its plugin, for the current language. While the root
	 * stays null, feature labels come from plugin toc files instead.
	 */
	private Element navigationRootElement			= null;
	private Plugin navigationPlugin					= null;
	
	/**
	 * The main entry point.
	 * 
	 */
	public static void main(String[] args) throws Exception
	{
		// Expects exactly three arguments: the site directory, comma-separated language codes and
		// the definition file.
		if(args.length != 3)
		{
			System.out.println("Usage:  UpdateSiteGenerator <update_site_directory> <language_code> <update_site_file>");	
			return;
		}
		
		try
		{
			LogUtil.info("------------Generating Update Site------------");
			
			UpdateSiteGenerator generator = new UpdateSiteGenerator();
			
			// Validate update site directory
			generator.updateSiteDirectory = new File(args[0]);
			if(!generator.updateSiteDirectory.exists())
			{
				throw new FileNotFoundException("UpdateSite directory does not exist: " + args[0]);
			}
			LogUtil.info("UpdateSite directory: " + generator.updateSiteDirectory.getPath());
			
			// Validate the plugins directory
			generator.pluginsDirectory = new File(generator.updateSiteDirectory, "plugins");
			if(!generator.pluginsDirectory.exists())
			{
				throw new FileNotFoundException("Plugins directory does not exist: " + generator.pluginsDirectory.getPath());
			}

			// Initialize the feature directory
			generator.featureDirectory = new File(generator.updateSiteDirectory, "features");
			// The result of mkdir is ignored, so an existing features directory is reused as is.
			generator.featureDirectory.mkdir();
						
			// Language Code
			generator.languageCode = args[1];
			LogUtil.info("Language Codes: " + generator.languageCode);

			// Language Path
			generator.languagePath = generator.languageCode.replaceAll("[.]", "/");
			LogUtil.info("Language Paths: " + generator.languagePath);
			
			// Multiple language support
			generator.languageCodes = generator.languageCode.split(",");			
			generator.languagePaths = generator.languagePath.split(",");			
			
			// Validate the UpdateSite
			File updateSite = new File(args[2]);
			if(!updateSite.exists())
			{
				throw new FileNotFoundException("UpdateSite.xml file does not exist: " + updateSite.getPath());
			}
	
			// Order matters: plugins must be indexed before features look them up, and the
			// unused-plugin check needs every language to have marked the plugins it used.
			generator.loadPlugins();
			generator.createUpdateSite(updateSite);
			generator.pluginsReferenceCheck();
		}
		catch(Exception e)
		{
			// Logged and rethrown so the process ends with the failure.
			LogUtil.error(e);
			throw e;
		}
	}
	
	/**
	 * Creates the entire update site from the XML file.
	 * 
	 */
	public void createUpdateSite(File updatefile) throws Exception
	{
		XMLParser parser				 = new XMLParser();
		Document updateSiteDocument	 = null;
		try
		{
			updateSiteDocument = parser.parse(updatefile, false, XMLParser.UTF8);
		}
		catch (Exception e)
		{
			LogUtil.error(FILE_DEFINITION_ERROR, e);
			throw e;
		}
		Element rootElement				 = updateSiteDocument.getDocumentElement();
		
		// Retrieve the update site information
		String navigationFileName		 = rootElement.getAttribute(NAV);
		String navigationPluginName	 	 = rootElement.getAttribute(NAVPLUGIN);
		
		// Each language repeats the whole feature loop, so N features with codes "en,de" produce
		// 2N feature jars.
		for(int i=0; i < languageCodes.length  ;i++)
		{			
			languageCode = languageCodes[i];
			languagePath = languagePaths[i];

			LogUtil.info("-- LanguageCode(" + languageCode + ") LanguagePath(" + languagePath + ")");
			
			try
			{
				// Retrieve the navigation file from the plugin
				if((navigationFileName != null) && (!navigationFileName.equals("")))
				{
					String fullFileName			= navigationFileName;
					String fullNavigationPlugin	= navigationPluginName;
					
					if(!languageCode.equalsIgnoreCase(LANGUAGE_CODE_ENGLISH))
					{
						fullFileName			= "nl/" + languagePath + "/" + navigationFileName;
						fullNavigationPlugin	= navigationPluginName + "." + languageCode;
					}
					
					LogUtil.info("Navigation File(" + fullFileName + ") Plugin(" + fullNavigationPlugin + ")");
				
					navigationPlugin = (Plugin) availablePlugins.get(fullNavigationPlugin);
					if(navigationPlugin == null)
					{
						throw new FileNotFoundException(ECLIPSE_PLUGIN_MISSING + fullNavigationPlugin);
					}
					
					// The jar name is rebuilt from the indexed id and version, so it must match
					// the file name loadPlugins saw.
					File navigationJar			 = new File(pluginsDirectory, navigationPlugin.getIdVersion() + ".jar");
					if(!navigationJar.exists())
					{
						throw new FileNotFoundException(ECLIPSE_PLUGIN_MISSING + navigationJar.getPath());
					}
	
					// A jar: URL reads the entry straight from the archive without unpacking it.
					URL url						 = new URL("jar:file:" + navigationJar.getPath() + "!/" + fullFileName);
					InputStream is				 = url.openStream();
					Document navigationDocument	 = parser.parse(is, false, XMLParser.UTF8);
					navigationRootElement		 = navigationDocument.getDocumentElement();
					is.close();
				}
			}
			catch(Exception e)
			{
				LogUtil.error("Unable to load navigation file as defined by UpdateSite.xml: " + navigationFileName, e);
				throw e;
			}
			
			// Build the feature
			List featureElements = DOMUtil.getChildren(rootElement, FEATURE);
			for(int j = 0; j < featureElements.size(); j++)
			{
				Element featureElement = (Element) featureElements.get(j);
				createFeature(featureElement);
			}
		}
		
		// Written after all languages, so the site map holds every language's features.
		siteMap.writeSiteXml(updateSiteDirectory);
	}
	
	/**
	 * Creates the update site information for a single feature.
	 * 
	 */
	public void createFeature(Element featureElement) throws Exception
	{
		// Declared outside the try so the log in the catch names the feature, including its locale
		// suffix once that is set.
		String featureId = "";
		try
		{
			Feature feature		 = new Feature();
			String fid 			 = featureElement.getAttribute(ID);
						
			featureId			 = fid;
			if((fid == null) ||	(fid.trim().equals("")))
			{
				throw new Exception(FILE_DEFINITION_ERROR + "Missing ID for Feature");
			}
			
			// If multiple language support
			if(!languageCode.equalsIgnoreCase(LANGUAGE_CODE_ENGLISH))
			{
				featureId = fid + "." + languageCode;
			}
			
			feature.setId(featureId);
			
			String label		 = featureElement.getAttribute(LABEL);
			// An empty label is filled from the navigation file when one was loaded. Otherwise it
			// comes from the toc file of the plugin whose id equals the base feature id, without
			// the language suffix.
			if((label == null) || (label.trim().equals("")))
			{
				if(navigationRootElement == null)
				{
					label = getPluginLabel(fid);					
				}
				else
				{
					label = getFeatureLabel(fid, featureElement);
				}
			}			
			feature.setLabel(label);
			
			String featureType	 = null;
			String required		 = featureElement.getAttribute(REQUIRED);
			// Any value other than "true" (ignoring case), including a missing attribute, makes
			// the feature optional.
			if((required != null) && (required.equalsIgnoreCase(TRUE)))
			{
				featureType = Feature.TYPE_REQUIRED;
			}
			else
			{
				featureType = Feature.TYPE_OPTIONAL;
			}
			
			List pluginsElements		 = DOMUtil.getChildren(featureElement, PLUGIN);
			// Keyed by plugin id, so an id listed twice, or reached again through a locale
			// expansion, appears once in the feature.
			Hashtable pluginHashtable 	 = new Hashtable(pluginsElements.size());
			for(int i = 0; i < pluginsElements.size(); i++)
			{
				Element pluginElement = (Element) pluginsElements.get(i);
				String id			 = pluginElement.getAttribute(ID);
				if((id == null) ||
				   (id.trim().equals("")))
				{
					throw new Exception(FILE_DEFINITION_ERROR + "Missing ID for Plugin");
				}
				
				// default="true" pulls in the English plugin plus any locale plugin. Otherwise a
				// locale plugin is added together with a placeholder entry for the English id.
				String isDefault	 = pluginElement.getAttribute(DEFAULT);
				if((isDefault != null) && (isDefault.equalsIgnoreCase(TRUE)))
				{
					addPlugin(pluginHashtable, id);
				}
				else
				{
					addPluginOrFragment(pluginHashtable, id);
				}
			}
			
			// The feature version is the highest plugin version as ranked by largerPlugin. The
			// feature needs at least one plugin element for this to yield a plugin.
			Plugin largestPlugin = largestPlugin(pluginHashtable);
			feature.setVersion(largestPlugin.getVersion());
			
			// Copied in Hashtable enumeration order, which need not follow the order of the
			// definition.
			Plugin plugins[] = new Plugin[pluginHashtable.size()];
			Enumeration enumeration		 = pluginHashtable.elements();
			int j        							 	 = 0;
			while(enumeration.hasMoreElements())
			{
				Plugin plugin		 = (Plugin) enumeration.nextElement();
				plugins[j++] = plugin;
			}
			
			feature.setPlugins(plugins);
			
			writeFeature(feature, featureType);
		}
		catch(Exception e)
		{
			LogUtil.error("Unable to create Eclipse feature for update site: " + featureId, e);
			throw e;
		}
	}
	
	/**
	 * Returns the label of the plugin
	 * 
	 */
	public String getPluginLabel(String pluginId) throws Exception
	{
		try
		{
			// Reads plugin.xml from the jar and takes the file attribute of the toc under the
			// extension element. It then reads that toc file and returns its root label.
			XMLParser parser					 	= new XMLParser();
			
			// Get the plugin.xml file
			Plugin plugin		 					= (Plugin) availablePlugins.get(pluginId);			
			if(plugin == null)
			{
				throw new Exception(ECLIPSE_PLUGIN_MISSING+ pluginId);
			}
			
			File pluginJar					 	= new File(pluginsDirectory, plugin.getIdVersion() + ".jar");
			if(!pluginJar.exists())
			{
				throw new FileNotFoundException(ECLIPSE_PLUGIN_MISSING + pluginJar.getPath());
			}
			
			URL url							 	= new URL("jar:file:" + pluginJar.getPath() + "!/plugin.xml");
			InputStream is				 		 	= url.openStream();			
			Document pluginDocument				= parser.parse(is, false, XMLParser.UTF8);
			is.close();
			
			Element rootElement					= pluginDocument.getDocumentElement();
			Element extensionElement			= DOMUtil.getChild(rootElement, EXTENSION);
			Element tocElement					= DOMUtil.getChild(extensionElement, TOC);			
			String tocFile						= tocElement.getAttribute(FILE);

			// If multiple language support
			Plugin localePlugin = (Plugin) availablePlugins.get(pluginId + "." + languageCode);
			if(localePlugin != null)
			{	
				tocFile = "nl/" + languagePath + "/" + tocFile;
				
				pluginJar 					= new File(pluginsDirectory, localePlugin.getIdVersion() + ".jar");
				if(!pluginJar.exists())
				{
					throw new FileNotFoundException(ECLIPSE_PLUGIN_MISSING + pluginJar.getPath());
				}				
			}
			
			// Now retrieve the plugin toc.xml
			url = new URL("jar:file:" + pluginJar.getPath() + "!/" + tocFile);
			is = url.openStream();
			Document topicDocument = parser.parse(is, false, XMLParser.UTF8);
			is.close();
			rootElement				 = topicDocument.getDocumentElement();
			String label		 	 = rootElement.getAttribute(LABEL);
			// A missing toc label is an error rather than an empty feature label.
			if((label == null) || (label.equals("")))
			{
				throw new Exception("Plugin label is not defined: " + pluginId);
			}
			
			return label;
		}
		catch(Exception e)
		{
			LogUtil.error("Unable to load Plugin label: " + pluginId, e);
			throw e;
		}
	}
	
	/**
	 * Writes the feature jar and adds it to the site map.
	 * 
	 */
	public void writeFeature(Feature feature, String featureType) throws Exception
	{
		try
		{
			Plugin plugins[]	 = feature.getPlugins();
			// Builds feature.xml line by line. Only the label is XML-encoded; ids and versions are
			// written as they stand.
			ArrayList lines	 	 = new ArrayList();
			lines.add("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			lines.add("");
			lines.add("<feature"); 
			lines.add("    id=\"" + feature.getId() + "\"");
			lines.add("    label=\"" + XML2TOCWriter.encodeXMLString(feature.getLabel()) + "\"");
			lines.add("    version=\"" + feature.getVersion() + "\">");
			lines.add("");
			lines.add("   <license url=\"license\">");
			lines.add("   [License goes here]");
			lines.add("   </license>");
			for(int i = 0; i < plugins.length; i++)
			{
				Plugin plugin = plugins[i];
				lines.add("");
				lines.add("    <plugin");
				lines.add("       id=\"" + plugin.getId() + "\"");
				lines.add("       download-size=\"" + plugin.getDownloadSize() + "\"");
				lines.add("       install-size=\"" + plugin.getInstallSize() + "\"");				
				lines.add("       version=\"" + plugin.getVersion() + "\"");
				lines.add("       />");
			}
			lines.add("");
			lines.add("   <url>");
			lines.add("      <update label=\"Update Site\" url=\"\"/>");
			lines.add("   </url>");
			lines.add("");
			lines.add("</feature>");
			
			// The same temporary feature.xml path serves every feature, so it is written, jarred
			// and deleted before the next feature starts.
			File featureFile	 = new File(featureDirectory, "feature.xml");
			FileUtil.write(featureFile, lines, false, XMLParser.UTF8, true); 
		
			// The jar name follows "<id>_<version>.jar", the pattern createPluginFromFileName
			// parses; for example, "doc.de_1.2.0.jar".
			String jarFilename 	 = feature.getId() + "_" + feature.getVersion() + ".jar";
			File featureJar	 	 = new File(featureDirectory, jarFilename);
			Hashtable files		 = new Hashtable(1);
			// The jar holds this one entry, keyed by the name "feature.xml".
			files.put(featureFile.getName(), featureFile);
			
			// An older jar of the same name is removed before the new one is created.
			if(featureJar.exists())
			{
				featureJar.delete();
			}
			JarUtil.create(featureJar, files);
			
			LogUtil.info("Created Eclipse feature: " +
								 " File(" + jarFilename + ")" +
								 "  Plugins(" + plugins.length + ")");
			
			// Cleanup
			featureFile.delete();
			
			// Write the update site entry
			feature.setType(featureType);
			// The feature type set just above goes only into the site map entry, not into
			// feature.xml, and the entry records the jar file name.
			SiteMapEntry e = new SiteMapEntry(feature, jarFilename);
			siteMap.addEntry(e);
		}
		catch(Exception e)
		{
			LogUtil.error("Unable to write Eclipse feature: " + feature, e);
			throw e;
		}
	}
	
	
	/**
	 * Adds a plugin or a fragment to the table.
	 * 
	 */
	public void addPluginOrFragment(Hashtable pluginIdHashtable, String pluginId) throws Exception
	{
		// Returns at once when the id is already in this feature's table.
		try
		{
			// Add the English plugin/fragment
			if(pluginIdHashtable.get(pluginId) != null)
			{
				return;
			}			
			
			String localePluginId = pluginId + "." + languageCode;	
			if(pluginIdHashtable.get(pluginId) != null)
			{
				return;
			}
			
			// Add the localized fragment
			Plugin localePlugin = (Plugin) availablePlugins.get(localePluginId);
			// When the locale plugin exists, it and a placeholder for the English id are added,
			// and only the locale plugin must be indexed. Otherwise the English plugin itself is
			// required.
			if(localePlugin != null)
			{
				// Add the locale fragment
				pluginIdHashtable.put(localePluginId, localePlugin);
				pluginsUsedHashSet.add(localePluginId);

				// Add the english fragment
				Plugin fragment	= new Plugin();
				fragment.setId(pluginId);
				String[] version  = (localePlugin.getVersion() + ".0.0").split("[.]");
				fragment.setVersion(version[0] + "." + version[1] + "." + version[2] + "." + "0");
				
				pluginIdHashtable.put(pluginId, fragment);
				// Marking the English id as used keeps pluginsReferenceCheck from reporting it,
				// even though the feature lists the placeholder rather than the indexed plugin.
				pluginsUsedHashSet.add(pluginId);
			}
			else
			{
				// Add the plugin
				Plugin plugin = (Plugin) availablePlugins.get(pluginId);
				if(plugin == null)
				{
					throw new Exception(ECLIPSE_PLUGIN_MISSING + pluginId);
				}

				pluginIdHashtable.put(pluginId, plugin);
				pluginsUsedHashSet.add(pluginId);
			}
		}
		catch(Exception e)
		{
			LogUtil.error("Error adding Eclipse plugin to feature: " + pluginId, e);
			throw e;
		}
	}

	/**
	 * Adds a plugin.
	 * 
	 */
	public void addPlugin(Hashtable pluginIdHashtable, String pluginId) throws Exception
	{
		try
		{
			// Add the English plugin/fragment
			if(pluginIdHashtable.get(pluginId) != null)
			{
				return;
			}			
			
			String localePluginId = pluginId + "." + languageCode;	
			if(pluginIdHashtable.get(pluginId) != null)
			{
				return;
			}
			
			// Add the localized plugin
			Plugin localePlugin = (Plugin) availablePlugins.get(localePluginId);
			// Here the locale plugin is optional and is added alongside the English one, which
			// must exist in every case.
			if(localePlugin != null)
			{
				pluginIdHashtable.put(localePluginId, localePlugin);
				pluginsUsedHashSet.add(localePluginId);
			}

			// Add the English plugin
			Plugin plugin = (Plugin) availablePlugins.get(pluginId);
			if(plugin == null)
			{
				throw new Exception(ECLIPSE_PLUGIN_MISSING + pluginId);
			}
			pluginIdHashtable.put(pluginId, plugin);
			pluginsUsedHashSet.add(pluginId);
		}
		catch(Exception e)
		{
			LogUtil.error("Error adding Eclipse plugin to feature: " + pluginId, e);
			throw e;
		}
	}
	
	/**
	 * Returns the largest plugin in the hashtable.
	 * 
	 */
	public Plugin largestPlugin(Hashtable plugins) throws Exception
	{
    	// Needs at least one element, because nextElement on an empty table throws
    	// NoSuchElementException. Pairs are folded through largerPlugin, so a tie resolves to the
    	// later-enumerated plugin.
    	Enumeration enumeration = plugins.elements();
		Plugin largestPlugin  = (Plugin) enumeration.nextElement();
    	while(enumeration.hasMoreElements())
    	{
    		largestPlugin = largerPlugin(largestPlugin, (Plugin) enumeration.nextElement());
    	}
    	return largestPlugin;
	}
	
	/**
	 * Returns the larger plugin.
	 * 
	 */
	public Plugin largerPlugin(Plugin plugin1, Plugin plugin2) throws Exception
	{
		// Check the version
		String[] v1 = plugin1.getVersion().split("[.]");
		// Compares dot-separated parts from left to right, and only up to the shorter version's
		// length. The first three parts compare as numbers, so "3.10" ranks above "3.9".
		String[] v2 = plugin2.getVersion().split("[.]");
		for(int i = 0; (i < v1.length) && (i < v2.length); i++)
		{
			// the qualifier after major.minor.service compares as text
			Comparable h1 = (i < 3) ? (Comparable) new Integer(v1[i]) : v1[i];
			// Non-numeric text in any of the first three parts raises NumberFormatException.
			Comparable h2 = (i < 3) ? (Comparable) new Integer(v2[i]) : v2[i];
			if(h1.compareTo(h2) < 0)
			{
				return plugin2;
			}
			else if(h1.compareTo(h2) > 0)
			{
				return plugin1;
			}
		}
		
		// When all shared parts are equal, the longer version wins ("1.0.0.v1" beats "1.0.0"), and
		// equal lengths return plugin2.
		if(v1.length > v2.length)
		{
			return plugin1;
		}
		else
		{
			return plugin2;
		}
	}
	
	/**
	 * Loads all the plugin jars in the plugins directory.
	 * 
	 */
	public void loadPlugins() throws Exception
	{
		try
		{
			// Starts from an empty index, so calling again rescans the directory.
			availablePlugins	 	 = new Hashtable();
			File files[] 		 	 = FileUtil.listFiles(pluginsDirectory, "jar");
			
			// Determine the plugin version to use
			for(int i = 0; i < files.length; i++)
			{
				File file			 = files[i];
				// Sizes are set before the comparison, so whichever plugin wins keeps the sizes of
				// its own jar.
				Plugin plugin = createPluginFromFileName(file.getName());
				plugin.setInstallSize(JarUtil.size(file));
				plugin.setDownloadSize(file.length());
				String id			 = plugin.getId();				
				Plugin existingPlugin = (Plugin) availablePlugins.get(id);
				// When several jars share one id, such as doc_1.0.0 and doc_1.1.0, only the higher
				// version is kept.
				if(existingPlugin != null)
				{
					plugin = largerPlugin(plugin, existingPlugin);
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
	 * Returns a new plugin.
	 * 
	 */
	public Plugin createPluginFromFileName(String filename)
	{
		Plugin plugin	 	 = new Plugin();
		// Splits at the last underscore: "doc.de_1.2.0.jar" gives id "doc.de" and version "1.2.0".
		// A name without an underscore makes substring(0, -1) throw.
		String temp			 = filename.substring(0, filename.lastIndexOf(".")); // remove file extension (.jar)
		int i		 		 = temp.lastIndexOf('_');
		String version		 = temp.substring(i + 1);
		plugin.setVersion(version);
		String id			 = temp.substring(0, i);
		// Any id with a dot after its first character is marked as a fragment, which includes
		// locale ids such as "doc.de".
		if(id.indexOf('.') > 0)
		{
			plugin.setFragment(true);
		}
		plugin.setId(id);
		return plugin;
	}
	
	/**
	 * Returns the top level topic for the feature
	 *  
	 */
	public String getFeatureLabel(String featureId, Element featureElement) throws Exception
	{
		Element topicElement	 = null;
		String label			 = "";

		// Called only once a navigation file has been loaded. When the navigation plugin's id
		// starts with the feature id (feature "doc", plugin "doc.de"), the navigation root's own
		// label is used.
		if(navigationPlugin.getId().startsWith(featureId))
		{
			label = navigationRootElement.getAttribute(LABEL);
		}
		else
		{
			String href		 = featureElement.getAttribute(HREF);
			if((href == null) || (href.equals("")))
			{
				throw new Exception(FILE_DEFINITION_ERROR + "href is not defined for feature " + featureId);
			}
			else
			{
				// Ensure that the href refer to top level topic elements
				topicElement = DOMUtil.getChild(navigationRootElement, TOPIC, HREF, href);
				if(topicElement == null)
				{
					throw new Exception("Top level topic '" + href + "' is not defined for '" + featureId + "' in the navigation file.");
				}
				label = topicElement.getAttribute(LABEL);
			}
		}

		// An empty label from either branch is an error.
		if((label == null) || (label.equals("")))
		{
			throw new Exception("Feature label is not defined: " + featureId);
		}
		
		return label;
	}

	/**
	 * Fails if any available plugin was not used by a feature.
	 *  
	 */
	public void pluginsReferenceCheck() throws Exception
	{
		// Ids accumulate with a trailing comma, for example "a,b,".
		String pluginList = "";

    	// Each unused id is logged before a single exception that lists them all.
    	Enumeration enumeration = availablePlugins.keys();
    	while(enumeration.hasMoreElements())
    	{
    		String pluginId  = (String)enumeration.nextElement();
    		if(!pluginsUsedHashSet.contains(pluginId))
    		{
    			pluginList = pluginList + pluginId +",";
    			LogUtil.warning("Plugin not used: " + pluginId);    			
    		}
    	}
    	
    	if(!pluginList.equals(""))
    	{
    		throw new Exception("Plugins exist that were not used: " + pluginList);
    	}
    	
    	LogUtil.info("Un-referenced plugins check successful!");
	}
		
}
