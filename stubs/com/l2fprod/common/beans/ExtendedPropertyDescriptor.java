// Stand-in for the l2fprod property sheet's descriptor (its sheet module is on no registry): a bean property with a
// category, which can be made read-only.
package com.l2fprod.common.beans;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

public class ExtendedPropertyDescriptor extends PropertyDescriptor
{
	private String category;

	public ExtendedPropertyDescriptor(String name, Method getter, Method setter) throws IntrospectionException
	{
		super(name, getter, setter);
	}

	public ExtendedPropertyDescriptor setCategory(String category)
	{
		this.category = category;
		return this;
	}

	public String getCategory()
	{
		return category;
	}

	/** The property can no longer be written. */
	public ExtendedPropertyDescriptor setReadOnly()
	{
		try
		{
			setWriteMethod(null);
		} catch (IntrospectionException e)
		{
			throw new IllegalStateException(e);
		}
		return this;
	}
}
