// Stand-in for the host program's DBNode (the host is not available): one saved object, a tag and its properties.
package com.belteza.api.data.management;

import java.util.HashMap;
import java.util.Map;

public class DBNode
{
	private String tagID;
	private final Map<String, String> properties = new HashMap<>();

	public String getTagID()
	{
		return tagID;
	}

	public void setTagID(String tagID)
	{
		this.tagID = tagID;
	}

	public String getProperty(String key)
	{
		return properties.get(key);
	}

	public void setProperty(String key, String value)
	{
		properties.put(key, value);
	}
}
