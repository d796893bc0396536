/*
 * Checks that starting the plug-in registers nothing in the standard edition, and that the
 * professional edition registers three handler services and three render layers that stop then
 * closes. Both runs share the one framework from TestHost, so results are measured against what
 * was already there.
 */
package com.belteza.bullet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belteza.api.SystemSettings;
import com.belteza.api.data.DataObjectHandler;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.rendering.RenderSettings;

import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

/** Start and stop the plug-in. */
class ActivatorTest
{
	@Test
	void theProfessionalEditionRegistersTheThreeToolsAndStopClosesThem() throws Exception
	{
		BundleContext context = TestHost.context();
		// The shared framework may already hold tools started by other test classes, so only
		// services added after this snapshot are counted.
		Set<Object> before = TestHost.services(DataObjectHandlerInterface.class);
		int layers = RenderSettings.getRenderLayers().size();

		SystemSettings.setProfessional(false);
		Activator standard = new Activator();
		standard.start(context);
		assertEquals(before, TestHost.services(DataObjectHandlerInterface.class));
		assertEquals(layers, RenderSettings.getRenderLayers().size());
		standard.stop(context);

		SystemSettings.setProfessional(true);
		Activator professional = new Activator();
		professional.start(context);
		Set<Object> started = TestHost.services(DataObjectHandlerInterface.class);
		// Leaves exactly the handlers the professional start registered, whatever other test
		// classes started earlier.
		started.removeAll(before);
		Set<String> names = new TreeSet<>();
		for (Object service : started)
		{
			DataObjectHandler tool = (DataObjectHandler) service;
			names.add(tool.getName() + "/" + tool.getGroupName());
			// A tracking count of zero or more is read as an open tracker, and -1 after stop as a
			// closed one.
			assertTrue(tool.getTrackingCount() >= 0, "opened");
		}
		assertEquals(Set.of("Bullet/Bullet", "Compass/Bullet", "Origin/Bullet"), names);
		assertEquals(layers + 3, RenderSettings.getRenderLayers().size());

		professional.stop(context);
		for (Object tool : started)
		{
			assertEquals(-1, ((DataObjectHandler) tool).getTrackingCount(), "closed");
		}
	}
}
