// The example host: it plays the host program's part in starting the plug-in. It starts an OSGi framework that exports
// the stand-in API and the libraries from the class path, installs and starts the plug-in's bundle, lists the tools
// that it registered, then stops the bundle and the framework.
package com.belteza.host;

import com.belteza.api.data.DataObjectHandlerInterface;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;

public class ExampleHost
{
	private static final String EXPORTED = "com.belteza.api,com.belteza.api.data,com.belteza.api.data.management,"
		+ "com.belteza.api.gl,com.belteza.api.rendering,com.belteza.api.ui.helpers,"
		+ "com.l2fprod.common.beans,com.l2fprod.common.beans.editor,com.l2fprod.common.demo,"
		+ "com.l2fprod.common.propertysheet,com.jogamp.opengl,com.jogamp.opengl.glu,com.jogamp.opengl.util.gl2,"
		+ "com.jogamp.opengl.util.texture,gov.nasa.worldwind.geom";

	public static void main(String[] args) throws Exception
	{
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, EXPORTED);
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		Felix framework = new Felix(config);
		framework.start();
		BundleContext context = framework.getBundleContext();

		Bundle bundle = context.installBundle(new File(args[0]).toURI().toString());
		System.out.println("Installed " + bundle.getSymbolicName() + " " + bundle.getVersion());
		bundle.start();
		System.out.println("Started: " + (bundle.getState() == Bundle.ACTIVE ? "active" : "state " + bundle.getState()));

		ServiceReference<?>[] tools = context.getServiceReferences(DataObjectHandlerInterface.class.getName(), null);
		if (tools == null)
		{
			System.out.println("Tools registered: none (they need the professional edition)");
		} else
		{
			for (ServiceReference<?> reference : tools)
			{
				DataObjectHandlerInterface tool = (DataObjectHandlerInterface) context.getService(reference);
				System.out.println("Tool registered: " + tool.getName() + " (group " + tool.getGroupName() + ")");
			}
		}

		bundle.stop();
		System.out.println("Stopped: " + (bundle.getState() == Bundle.RESOLVED ? "resolved" : "state " + bundle.getState()));
		framework.stop();
		framework.waitForStop(10000);
	}
}
