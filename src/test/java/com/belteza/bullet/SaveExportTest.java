/*
 * Saves a linked bullet, compass and origin to nodes, unloads them, and reloads each node through
 * every tool. It then checks that only the matching tool rebuilds each object, that the links
 * point at the reloaded objects, and that every sheet value comes back the same. It also checks
 * the plain-text export lines.
 */
package com.belteza.bullet;

import static com.belteza.bullet.TestHost.bulletTool;
import static com.belteza.bullet.TestHost.compassTool;
import static com.belteza.bullet.TestHost.create;
import static com.belteza.bullet.TestHost.originTool;
import static com.belteza.bullet.TestHost.placeBullet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandler;
import com.belteza.api.data.OutputWriter;
import com.belteza.api.data.management.DBNode;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.bullet.bullet.BulletObject;
import com.belteza.bullet.compass.CompassObject;
import com.belteza.bullet.origin.OriginObject;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.Color;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Save and reload, export. */
class SaveExportTest
{
	@BeforeAll
	static void start() throws Exception
	{
		TestHost.startTools();
	}

	/**
	 * Maps each bean property to the text of its sheet value, so the comparison covers everything
	 * the sheet shows.
	 */
	private static Map<String, String> shown(DataObject object, BeanInfo info)
	{
		Map<String, String> shown = new TreeMap<>();
		for (PropertyDescriptor property : info.getPropertyDescriptors())
		{
			shown.put(property.getName(), String.valueOf(object.getSheet().getValue(property.getName())));
		}
		return shown;
	}

	private static Map<String, String> shown(DataObject object)
	{
		// The bean info classes are inner classes, so each one needs the object as its enclosing
		// instance.
		return object instanceof BulletObject ? shown(object, ((BulletObject) object).new BulletBeanInfo())
			: object instanceof CompassObject ? shown(object, ((CompassObject) object).new CompassBeanInfo())
			: shown(object, ((OriginObject) object).new OriginBeanInfo());
	}

	@Test
	void saveAndReloadEveryObjectWithItsLinks() throws Exception
	{
		DataObject compass = create(compassTool, new Vec4(1, 2, 3), "North");
		compass.getSheet().edit("size", 3.0);
		DataObject origin = create(originTool, new Vec4(0, 3, 4), "Zero");
		origin.getSheet().edit("size", 2.0);
		BulletObject bullet = placeBullet("Shot", Vec4.ZERO, new Vec4(0, 4, 0));
		DataObject.select(bullet);
		// Map.of gives no fixed order, so the expected state must not depend on the order of these
		// edits.
		Map<String, Object> edits = Map.of("colour", Color.RED, "errorColour", Color.CYAN, "width", 0.1, "errorAngle",
			20.0, "opacity", 60.0, "originSize", 0.2, "flipTrajectory", true, "compass", compass, "origin", origin);
		edits.forEach(bullet.getSheet()::edit);
		DataObject.select();

		List<DataObject> saved = List.of(bullet, compass, origin);
		List<DBNode> nodes = new ArrayList<>();
		List<Map<String, String>> before = new ArrayList<>();
		for (DataObject object : saved)
		{
			nodes.add(object.toDBNode());
			before.add(shown(object));
		}
		// Unloading first means the links must be rebuilt from the nodes, not kept from the old
		// objects.
		bulletTool.unload(bullet);
		compassTool.unload(compass);
		originTool.unload(origin);

		// A reloaded bullet is already placed, so it must not add mouse listeners to the view.
		int listeners = RenderSettings.getView().getMouseListeners().length;
		List<DataObject> reloaded = new ArrayList<>();
		for (int i = 0; i < nodes.size(); i++)
		{
			DataObject found = null;
			// Every node is offered to all three tools. Only the tool that supports the saved
			// object's kind may create something, and found keeps that one.
			for (DataObjectHandler tool : List.of(bulletTool, compassTool, originTool))
			{
				DataObject made = tool.createObjectDBNode(nodes.get(i));
				assertEquals(tool.supports(saved.get(i)), made != null);
				found = made != null ? made : found;
			}
			reloaded.add(found);
		}
		BulletObject reloadedBullet = (BulletObject) reloaded.get(0);
		assertFalse(reloadedBullet.isAdding());
		assertEquals(listeners, RenderSettings.getView().getMouseListeners().length);
		// The bullet is reloaded before its compass and origin, so its links must still resolve to
		// the objects reloaded after it.
		assertSame(reloaded.get(1), reloadedBullet.getCompass());
		assertSame(reloaded.get(2), reloadedBullet.getOrigin());
		for (int i = 0; i < saved.size(); i++)
		{
			// The sheet is refreshed before it is read, so the values come from the reloaded
			// state.
			reloaded.get(i).updatePropertySheet();
			assertEquals(before.get(i), shown(reloaded.get(i)));
		}
		bulletTool.unload(reloadedBullet);
		compassTool.unload(reloaded.get(1));
		originTool.unload(reloaded.get(2));
	}

	@Test
	void exportWritesTheNameAndThePositions() throws Exception
	{
		BulletObject bullet = placeBullet("Shot", new Vec4(1, 0, 0), new Vec4(1, 2, 0));
		DataObject compass = create(compassTool, new Vec4(0, 0, 5), "North");
		DataObject origin = create(originTool, new Vec4(0, 6, 0), "Zero");
		StringWriter out = new StringWriter();
		for (DataObject object : List.of(bullet, compass, origin))
		{
			object.export(new OutputWriter(out));
		}
		// Each object writes its name line, then one "x y z" line per position: start and end for
		// the bullet, and one for the compass and the origin.
		assertEquals("Shot\n1.0 0.0 0.0\n1.0 2.0 0.0\nNorth\n0.0 0.0 5.0\nZero\n0.0 6.0 0.0\n", out.toString());
		bulletTool.unload(bullet);
		compassTool.unload(compass);
		originTool.unload(origin);
	}
}
