// Stand-in for the l2fprod property sheet's binder (its sheet module is on no registry): the sheet shows the bean's
// properties, and a user's edit there is written through the bean's setter.
package com.l2fprod.common.demo;

import com.l2fprod.common.propertysheet.PropertySheetPanel;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;

public class BeanBinder
{
	private final Object bean;
	private final PropertySheetPanel sheet;

	public BeanBinder(Object bean, PropertySheetPanel sheet, BeanInfo info)
	{
		this.bean = bean;
		this.sheet = sheet;
		sheet.setProperties(info.getPropertyDescriptors());
		sheet.readFromObject(bean);
		sheet.addEditListener(event -> write(sheet.getProperty(event.getPropertyName()), event.getNewValue()));
	}

	private void write(PropertyDescriptor property, Object value)
	{
		if (property.getWriteMethod() == null)
		{
			throw new UnsupportedOperationException(property.getName() + " is read-only");
		}
		PropertyEditor editor = property.createPropertyEditor(bean);
		if (editor != null)
		{
			editor.setValue(value);
			value = editor.getValue();
		}
		try
		{
			property.getWriteMethod().invoke(bean, value);
		} catch (InvocationTargetException e)
		{
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
				: new IllegalStateException(e.getCause());
		} catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
		sheet.readFromObject(bean);
	}
}
