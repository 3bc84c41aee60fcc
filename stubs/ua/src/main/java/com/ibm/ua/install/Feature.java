/*
 * Stand-in for IBM's com.ibm.ua library, which can't be had: written from the calls
 * of both UpdateSiteGenerator versions (003_tools, 004_tools). See README.
 */
package com.ibm.ua.install;

/**
 * A feature of an update site and the plug-ins it holds
 */
public class Feature
{
	public static final String TYPE_REQUIRED	= "required";
	public static final String TYPE_OPTIONAL	= "optional";

	private String id			= null;
	private String label		= null;
	private String version		= null;
	private String type			= null;
	private Plugin[] plugins	= new Plugin[0];

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public Plugin[] getPlugins()
	{
		return plugins;
	}

	public void setPlugins(Plugin[] plugins)
	{
		this.plugins = plugins;
	}

	public String toString()
	{
		return "Feature(" + id + "_" + version + ")";
	}
}
