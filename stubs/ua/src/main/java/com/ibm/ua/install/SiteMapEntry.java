/*
 * Stand-in for IBM's com.ibm.ua library, which can't be had: written from the calls
 * of both UpdateSiteGenerator versions (003_tools, 004_tools). See README.
 */
package com.ibm.ua.install;

/**
 * A feature jar of the site map, in the category of its type
 */
public class SiteMapEntry
{
	public static final String TYPE_REQUIRED	= Feature.TYPE_REQUIRED;
	public static final String TYPE_OPTIONAL	= Feature.TYPE_OPTIONAL;

	private Feature feature	= null;
	private String jarName	= null;
	private String type		= null;

	public SiteMapEntry(Feature feature, String jarName)
	{
		this(feature, jarName, feature.getType());
	}

	public SiteMapEntry(Feature feature, String jarName, String type)
	{
		this.feature = feature;
		this.jarName = jarName;
		this.type = type;
	}

	public Feature getFeature()
	{
		return feature;
	}

	public String getJarName()
	{
		return jarName;
	}

	public String getType()
	{
		return type;
	}
}
