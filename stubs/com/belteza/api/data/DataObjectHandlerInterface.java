// Stand-in for the host program's tool interface (the host is not available): the service under which the host finds
// a tool, shows its menu entry and calls it.
package com.belteza.api.data;

import com.belteza.api.data.management.DBNode;

import gov.nasa.worldwind.geom.Vec4;

import java.io.File;

import javax.swing.ImageIcon;

public interface DataObjectHandlerInterface
{
	String getName();

	String getGroupName();

	ImageIcon getIcon();

	ImageIcon getGroupIcon();

	/** The host's create action, with the files chosen (if any) and the selected scene point. */
	void create(File[] files, Vec4 selectedPosition);

	/** Rebuilds a saved object, or returns null when the node is not this tool's. */
	DataObject createObjectDBNode(DBNode node);

	boolean supports(DataObject object);

	void unload(DataObject object);

	boolean isWorldWindOnly();
}
