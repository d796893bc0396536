// Stand-in for the host program's base tool (the host is not available): a tracker of the scene's objects that keeps
// the objects it made, each with its service registration.
package com.belteza.api.data;

import gov.nasa.worldwind.geom.Vec4;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;

public abstract class DataObjectHandler extends ServiceTracker<Object, Object> implements DataObjectHandlerInterface
{
	protected String name, englishName, groupName;
	protected ImageIcon icon, groupIcon;
	protected final Map<DataObject, ServiceRegistration<?>> objects = new ConcurrentHashMap<>();

	public DataObjectHandler(BundleContext context)
	{
		super(context, DataObject.class.getName(), null);
	}

	protected abstract void loadData(File[] files, Vec4 selectedPosition);

	public void create(File[] files, Vec4 selectedPosition)
	{
		loadData(files, selectedPosition);
	}

	public void unload(DataObject object)
	{
		ServiceRegistration<?> registration = objects.remove(object);
		if (registration != null)
		{
			registration.unregister();
		}
		object.close();
	}

	public String getName()
	{
		return name;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public ImageIcon getIcon()
	{
		return icon;
	}

	public ImageIcon getGroupIcon()
	{
		return groupIcon;
	}
}
