// Stand-in for the host program's Language (the host is not available): texts from lang/<file>.properties on the class path.
package com.belteza.api;

import java.util.Locale;
import java.util.ResourceBundle;

public class Language
{
	/** The text of key in the language file, in the default language; a missing key throws MissingResourceException. */
	public static String getTranslatedText(String file, String key)
	{
		return getTranslatedText(file, key, Locale.getDefault());
	}

	public static String getTranslatedText(String file, String key, Locale locale)
	{
		return ResourceBundle.getBundle("lang." + file, locale, Language.class.getClassLoader()).getString(key);
	}
}
