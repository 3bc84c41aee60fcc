/*
 * Stand-in for IBM's com.ibm.ua library, which can't be had: written from the calls
 * of both UpdateSiteGenerator versions (003_tools, 004_tools). See README.
 */
package com.ibm.ua.install;

/**
 * A plug-in jar of an update site: id_version.jar
 */
public class Plugin
{
	private String id			= null;
	private String version		= null;
	private long installSize	= 0;
	private long downloadSize	= 0;
	private boolean fragment	= false;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	/**
	 * The jar's name without .jar
	 */
	public String getIdVersion()
	{
		return id + "_" + version;
	}

	public long getInstallSize()
	{
		return installSize;
	}

	public void setInstallSize(long installSize)
	{
		this.installSize = installSize;
	}

	public long getDownloadSize()
	{
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize)
	{
		this.downloadSize = downloadSize;
	}

	public void setFragment(boolean fragment)
	{
		this.fragment = fragment;
	}
}
