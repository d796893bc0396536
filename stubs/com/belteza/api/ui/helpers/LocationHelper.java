// Stand-in for the host program's LocationHelper (the host is not available): the scene point under the mouse and
// the view's picking mode.
package com.belteza.api.ui.helpers;

import gov.nasa.worldwind.geom.Vec4;

public class LocationHelper
{
	private static Vec4 cursorPosition = Vec4.ZERO;
	private static boolean searching;

	public static Vec4 getCursorPositionAsVector()
	{
		return cursorPosition;
	}

	/** Host side: the view reports the scene point under the mouse. */
	public static void setCursorPosition(Vec4 position)
	{
		cursorPosition = position;
	}

	/** The view picks scene points under the mouse while an object is being placed. */
	public static void setSearchMode(int mode, int options)
	{
		searching = true;
	}

	public static void resetSearchMode()
	{
		searching = false;
	}

	/** Host side. */
	public static boolean isSearching()
	{
		return searching;
	}
}
