package com.belteza.bullet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belteza.api.SystemSettings;
import com.belteza.api.data.DataObjectHandler;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.rendering.RenderSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/** J1: start and stop the plug-in. */
class ActivatorTest
{
	private static List<DataObjectHandler> tools(BundleContext context) throws Exception
	{
		List<DataObjectHandler> tools = new ArrayList<>();
		for (ServiceReference<DataObjectHandlerInterface> reference : context
			.getServiceReferences(DataObjectHandlerInterface.class, null))
		{
			tools.add((DataObjectHandler) context.getService(reference));
		}
		return tools;
	}

	@Test
	void theProfessionalEditionRegistersTheThreeToolsAndStopClosesThem() throws Exception
	{
		BundleContext context = TestHost.context();
		List<DataObjectHandler> before = tools(context);
		int layers = RenderSettings.getRenderLayers().size();

		SystemSettings.setProfessional(false);
		Activator standard = new Activator();
		standard.start(context);
		assertEquals(before, tools(context));
		assertEquals(layers, RenderSettings.getRenderLayers().size());
		standard.stop(context);

		SystemSettings.setProfessional(true);
		Activator professional = new Activator();
		professional.start(context);
		List<DataObjectHandler> started = tools(context);
		started.removeAll(before);
		Set<String> names = new TreeSet<>();
		for (DataObjectHandler tool : started)
		{
			names.add(tool.getName() + "/" + tool.getGroupName());
			assertTrue(tool.getTrackingCount() >= 0, "opened");
		}
		assertEquals(Set.of("Bullet/Bullet", "Compass/Bullet", "Origin/Bullet"), names);
		assertEquals(layers + 3, RenderSettings.getRenderLayers().size());

		professional.stop(context);
		for (DataObjectHandler tool : started)
		{
			assertEquals(-1, tool.getTrackingCount(), "closed");
		}
	}
}
