// Stand-in for the l2fprod property sheet panel (its sheet module is on no registry): it shows each property's label,
// category and value, and passes a user's edit to its edit listeners.
package com.l2fprod.common.propertysheet;

import com.l2fprod.common.beans.ExtendedPropertyDescriptor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;

public class PropertySheetPanel extends JPanel
{
	private PropertyDescriptor[] properties = new PropertyDescriptor[0];
	/**
	 * Keeps the read values only so they can be read back, and this stub draws nothing, unlike
	 * l2fprod's PropertySheetPanel, which shows the properties in a table.
	 */
	private final Map<String, Object> values = new HashMap<>();
	private final List<PropertyChangeListener> editListeners = new CopyOnWriteArrayList<>();

	public void setProperties(PropertyDescriptor[] properties)
	{
		this.properties = properties.clone();
	}

	/** Shows the object's current values. */
	public void readFromObject(Object bean)
	{
		for (PropertyDescriptor property : properties)
		{
			try
			{
				values.put(property.getName(), property.getReadMethod().invoke(bean));
			} catch (IllegalAccessException | InvocationTargetException e)
			{
				throw new IllegalStateException(property.getName(), e);
			}
		}
	}

	public void addEditListener(PropertyChangeListener listener)
	{
		editListeners.add(listener);
	}

	public PropertyDescriptor getProperty(String name)
	{
		for (PropertyDescriptor property : properties)
		{
			if (property.getName().equals(name))
			{
				return property;
			}
		}
		throw new IllegalArgumentException("The sheet shows no property " + name);
	}

	/** Host side: what the sheet shows. */
	public String getLabel(String name)
	{
		return getProperty(name).getDisplayName();
	}

	public String getCategory(String name)
	{
		return ((ExtendedPropertyDescriptor) getProperty(name)).getCategory();
	}

	public Object getValue(String name)
	{
		getProperty(name);
		return values.get(name);
	}

	/** Host side: the user enters a value for the property, or picks it in the property's editor. */
	public void edit(String name, Object value)
	{
		PropertyChangeEvent event = new PropertyChangeEvent(this, name, getValue(name), value);
		for (PropertyChangeListener listener : editListeners)
		{
			listener.propertyChange(event);
		}
	}
}
