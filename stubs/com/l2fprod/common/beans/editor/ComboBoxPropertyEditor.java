// Stand-in for the l2fprod property sheet's combo box editor (its sheet module is on no registry): the value is
// chosen among the available ones.
package com.l2fprod.common.beans.editor;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ComboBoxPropertyEditor extends AbstractPropertyEditor
{
	public ComboBoxPropertyEditor()
	{
		editor = new JComboBox<Object>();
	}

	@SuppressWarnings("unchecked")
	public void setAvailableValues(Object[] values)
	{
		((JComboBox<Object>) editor).setModel(new DefaultComboBoxModel<>(values));
	}

	@Override
	public Object getValue()
	{
		return ((JComboBox<?>) editor).getSelectedItem();
	}

	/** Selects the value, if it is one of the available ones. */
	@Override
	public void setValue(Object value)
	{
		((JComboBox<?>) editor).setSelectedItem(value);
	}
}
