// Stand-in for the host program's labels of the base properties (the host is not available).
package com.belteza.api.data;

import com.belteza.api.Language;

import java.util.ListResourceBundle;

public class DataObjectRB extends ListResourceBundle
{
	protected Object[][] getContents()
	{
		return new Object[][] {
			{ "name", Language.getTranslatedText("Api", "name") },
			{ "enabled", Language.getTranslatedText("Api", "enabled") },
			{ "locationAsVec4", Language.getTranslatedText("Api", "location") },
			{ "rotationQuaternion", Language.getTranslatedText("Api", "rotation") },
			{ "diameter", Language.getTranslatedText("Api", "diameter") } };
	}
}
