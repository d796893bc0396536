// Stand-in for the host program's LayoutHelper (the host is not available): its main window.
package com.belteza.api.ui.helpers;

import javax.swing.JFrame;

public class LayoutHelper
{
	private static JFrame mainFrame;

	public static synchronized JFrame getMainFrame()
	{
		if (mainFrame == null)
		{
			mainFrame = new JFrame("Host");
		}
		return mainFrame;
	}
}
