// Stand-in for the l2fprod property sheet's bean info (its sheet module is on no registry): the properties added one by
// one, each labelled from the resource bundle named after the bean class with "RB" appended.
package com.l2fprod.common.beans;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class BaseBeanInfo extends SimpleBeanInfo
{
	private final Class<?> type;
	private final ResourceBundle labels;
	private final List<PropertyDescriptor> properties = new ArrayList<>();

	public BaseBeanInfo(Class<?> type)
	{
		this.type = type;
		labels = ResourceBundle.getBundle(type.getName() + "RB", Locale.getDefault(), type.getClassLoader());
	}

	/** Adds the bean property of that name; one without a setter is read-only. */
	public ExtendedPropertyDescriptor addProperty(String name)
	{
		try
		{
			for (PropertyDescriptor found : Introspector.getBeanInfo(type, Introspector.IGNORE_ALL_BEANINFO)
				.getPropertyDescriptors())
			{
				if (found.getName().equals(name))
				{
					ExtendedPropertyDescriptor property = new ExtendedPropertyDescriptor(name, found.getReadMethod(),
						found.getWriteMethod());
					// A property with no label in the bundle throws MissingResourceException in
					// this stub, while l2fprod's BaseBeanInfo ignores the missing label and keeps
					// the property.
					property.setDisplayName(labels.getString(name));
					properties.add(property);
					return property;
				}
			}
		} catch (IntrospectionException e)
		{
			throw new IllegalArgumentException(name, e);
		}
		throw new IllegalArgumentException(type.getName() + " has no property " + name);
	}

	@Override
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		return properties.toArray(new PropertyDescriptor[0]);
	}
}
