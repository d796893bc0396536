// Stand-in for the host program's scene object (the host is not available): the base state, the property sheet,
// the selection and the undo snapshots of every object.
package com.belteza.api.data;

import com.belteza.api.data.management.DBNode;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLEventListener;
import com.l2fprod.common.beans.BaseBeanInfo;
import com.l2fprod.common.propertysheet.PropertySheetPanel;

import gov.nasa.worldwind.geom.Quaternion;
import gov.nasa.worldwind.geom.Vec4;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.ImageIcon;

import org.osgi.framework.BundleContext;

public abstract class DataObject
{
	/** The objects selected in the host, shared by all objects. */
	protected static final List<DataObject> selectedObjects = new CopyOnWriteArrayList<>();
	private static final AtomicInteger lastUUID = new AtomicInteger();

	protected String name;
	protected final PropertySheetPanel sheet = new PropertySheetPanel();
	/** Set by the host's view while it redraws an object live; the stand-in's view sets none. */
	protected GLEventListener renderingListener;

	private final boolean positionEditable;
	private Vec4 location = Vec4.ZERO;
	private Quaternion rotation = Quaternion.IDENTITY;
	private int uuid = lastUUID.incrementAndGet();
	private boolean enabled;
	private boolean notifySelectedPeers;
	private boolean historyTracking;
	private final List<DBNode> history = new ArrayList<>();

	/** The last three flags are the host's; the stand-in does not use them. */
	public DataObject(BundleContext context, ImageIcon icon, boolean positionEditable, boolean flagB, boolean flagC,
		boolean flagD)
	{
		this.positionEditable = positionEditable;
	}

	/** Host side: selects these objects; the first one's sheet is shown, so its edits pass to the others. */
	public static void select(DataObject... objects)
	{
		for (DataObject object : selectedObjects)
		{
			object.notifySelectedPeers = false;
		}
		selectedObjects.clear();
		for (DataObject object : objects)
		{
			object.notifySelectedPeers = object == objects[0];
			selectedObjects.add(object);
		}
	}

	/** Host side: the sheet that shows this object's properties. */
	public PropertySheetPanel getSheet()
	{
		return sheet;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		historySnapshot();
		this.name = name;
		firePropertyChanged();
	}

	public Vec4 getLocationAsVec4()
	{
		return location;
	}

	public void setLocationAsVec4(Vec4 location)
	{
		historySnapshot();
		this.location = location;
		firePropertyChanged();
	}

	public Quaternion getRotationQuaternion()
	{
		return rotation;
	}

	public void setRotationQuaternion(Quaternion rotation)
	{
		historySnapshot();
		this.rotation = rotation;
		firePropertyChanged();
	}

	/** Unique to this object and never 0, which means "unlinked"; kept by toDBNode and fromDBNode. */
	public int getUUID()
	{
		return uuid;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		historySnapshot();
		this.enabled = enabled;
		firePropertyChanged();
	}

	public boolean isPositionEditable()
	{
		return positionEditable;
	}

	/** True only on the object whose sheet the user edits. */
	public boolean getNotifySelectedPeers()
	{
		return notifySelectedPeers;
	}

	public void setNotifySelectedPeers(boolean notify)
	{
		notifySelectedPeers = notify;
	}

	public void enableHistoryTracking(boolean enable)
	{
		historyTracking = enable;
	}

	/** Keeps the state before a change, for the host's undo. */
	public void historySnapshot()
	{
		if (historyTracking)
		{
			history.add(toDBNode());
		}
	}

	/** Host side: the snapshots taken so far, oldest first. */
	public List<DBNode> getHistory()
	{
		return history;
	}

	public void firePropertyChanged()
	{
		updatePropertySheet();
	}

	public void updatePropertySheet()
	{
		sheet.readFromObject(this);
	}

	public void populateBeanInfo(BaseBeanInfo info)
	{
		info.addProperty("name");
		info.addProperty("enabled");
		info.addProperty("locationAsVec4");
		info.addProperty("rotationQuaternion");
		info.addProperty("diameter");
	}

	/** Hooks of the host's view around an object's drawing; the stand-in's view adds nothing there. */
	public void preRender(GL2 gl)
	{
	}

	public void postRender(GL2 gl)
	{
	}

	/** The stand-in has no camera to move to the object. */
	public void goTo()
	{
	}

	public void close()
	{
		enabled = false;
		selectedObjects.remove(this);
	}

	public DBNode toDBNode()
	{
		DBNode node = new DBNode();
		node.setTagID("DataObject");
		node.setProperty("Name", name);
		node.setProperty("X", "" + location.x);
		node.setProperty("Y", "" + location.y);
		node.setProperty("Z", "" + location.z);
		node.setProperty("QX", "" + rotation.x);
		node.setProperty("QY", "" + rotation.y);
		node.setProperty("QZ", "" + rotation.z);
		node.setProperty("QW", "" + rotation.w);
		node.setProperty("UUID", "" + uuid);
		node.setProperty("Enabled", "" + enabled);
		return node;
	}

	public void fromDBNode(DBNode node)
	{
		name = node.getProperty("Name");
		location = new Vec4(Double.parseDouble(node.getProperty("X")), Double.parseDouble(node.getProperty("Y")),
			Double.parseDouble(node.getProperty("Z")));
		rotation = new Quaternion(Double.parseDouble(node.getProperty("QX")), Double.parseDouble(node.getProperty("QY")),
			Double.parseDouble(node.getProperty("QZ")), Double.parseDouble(node.getProperty("QW")));
		uuid = Integer.parseInt(node.getProperty("UUID"));
		lastUUID.accumulateAndGet(uuid, Math::max);
		enabled = Boolean.parseBoolean(node.getProperty("Enabled"));
	}

	public abstract void export(OutputWriter writer);

	public abstract double getDiameter();
}
