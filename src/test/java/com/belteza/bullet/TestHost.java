package com.belteza.bullet;

import java.nio.file.Files;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * The host's part in the tests: one OSGi framework for the whole run, whose context the tools get as
 * Activator.start gives it.
 */
public class TestHost
{
	private static Felix framework;

	public static synchronized BundleContext context() throws Exception
	{
		if (framework == null)
		{
			framework = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString(),
				Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
			framework.start();
		}
		return framework.getBundleContext();
	}
}
