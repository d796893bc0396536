/*
 * Covers the tool side of each object: naming through the dialog, Cancel, the two-click placing of
 * a bullet with its listeners and cursor search, Escape during placing, where compasses and
 * origins are created, and unloading. Each test unloads what it created.
 */
package com.belteza.bullet;

import static com.belteza.bullet.TestHost.bulletTool;
import static com.belteza.bullet.TestHost.compassTool;
import static com.belteza.bullet.TestHost.create;
import static com.belteza.bullet.TestHost.mouse;
import static com.belteza.bullet.TestHost.originTool;
import static com.belteza.bullet.TestHost.services;
import static java.awt.event.MouseEvent.MOUSE_CLICKED;
import static java.awt.event.MouseEvent.MOUSE_MOVED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandler;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.ui.helpers.LocationHelper;
import com.belteza.bullet.bullet.BulletObject;
import com.belteza.bullet.compass.CompassObject;
import com.belteza.bullet.origin.OriginObject;

import gov.nasa.worldwind.geom.Vec4;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Create, place and cancel bullets, create compasses and origins, remove objects. */
class ToolsTest
{
	@BeforeAll
	static void start() throws Exception
	{
		TestHost.startTools();
	}

	/**
	 * Mouse and motion listeners are counted together, because placing a bullet adds two listeners
	 * to the view and finishing removes them.
	 */
	private static int mouseListeners()
	{
		return RenderSettings.getView().getMouseListeners().length + RenderSettings.getView().getMouseMotionListeners().length;
	}

	@Test
	void createABulletWithTheTypedName() throws Exception
	{
		BulletObject bullet = (BulletObject) create(bulletTool, Vec4.ZERO, "Shot 1");
		assertEquals("Shot 1", bullet.getName());
		// A new bullet starts in the adding state, and its position can't be edited until it is
		// placed.
		assertTrue(bullet.isAdding());
		assertFalse(bullet.isPositionEditable());
		bulletTool.unload(bullet);
	}

	@Test
	void cancelCreatesNothingAndAnEmptyNameGivesTheToolsName() throws Exception
	{
		for (DataObjectHandler tool : List.of(bulletTool, compassTool, originTool))
		{
			// Cancel gives no object, and an empty name falls back to the tool's own name.
			assertNull(create(tool, Vec4.ZERO, null));
			DataObject unnamed = create(tool, Vec4.ZERO, "");
			assertEquals(tool.getName(), unnamed.getName());
			tool.unload(unnamed);
		}
	}

	@Test
	void placeABulletWithTwoClicks() throws Exception
	{
		int listeners = mouseListeners();
		BulletObject bullet = (BulletObject) create(bulletTool, Vec4.ZERO, "Shot 2");
		assertEquals(listeners + 2, mouseListeners());
		assertTrue(LocationHelper.isSearching());

		// Before the first click, the location follows the mouse.
		mouse(MOUSE_MOVED, new Vec4(5, 5, 5));
		assertEquals(new Vec4(5, 5, 5), bullet.getLocationAsVec4());
		mouse(MOUSE_CLICKED, new Vec4(1, 1, 0));
		mouse(MOUSE_MOVED, new Vec4(4, 5, 0));
		// The first click fixes the start at (1, 1, 0). Moving to (4, 5, 0) gives a 3-4-5 length
		// of 5, and the radius shows a default error angle of 10°.
		assertEquals(new Vec4(1, 1, 0), bullet.getLocationAsVec4());
		assertEquals(5, bullet.getLength());
		assertEquals(Math.tan(Math.toRadians(10)) * 5, bullet.getErrorRadius(), 1e-4);
		assertTrue(bullet.isAdding());

		mouse(MOUSE_MOVED, new Vec4(2, 2, 1));
		mouse(MOUSE_CLICKED, new Vec4(2, 2, 1));
		assertFalse(bullet.isAdding());
		// The second click at (2, 2, 1) gives a length of √3 ≈ 1.7321, ends adding, removes both
		// listeners and stops the cursor search.
		assertEquals(1.7321, bullet.getLength());
		assertEquals(Math.tan(Math.toRadians(10)) * 1.7321, bullet.getErrorRadius(), 1e-4);
		assertEquals(listeners, mouseListeners());
		assertFalse(LocationHelper.isSearching());
		bulletTool.unload(bullet);
	}

	@Test
	void escapeCancelsOnlyTheBulletBeingPlaced() throws Exception
	{
		BulletObject placing = (BulletObject) create(bulletTool, Vec4.ZERO, "Shot 3");
		TestHost.pressEscape();
		// Escape during placing removes the bullet's service and stops the search.
		assertFalse(services(DataObject.class).contains(placing));
		assertFalse(LocationHelper.isSearching());

		BulletObject placed = (BulletObject) create(bulletTool, Vec4.ZERO, "Shot 4");
		mouse(MOUSE_CLICKED, new Vec4(1, 0, 0));
		mouse(MOUSE_MOVED, new Vec4(2, 0, 0));
		mouse(MOUSE_CLICKED, new Vec4(2, 0, 0));
		// Neither a placed bullet nor one loaded from a node is in the adding state, so Escape
		// must leave both in place.
		DataObject loaded = bulletTool.createObjectDBNode(placed.toDBNode());
		TestHost.pressEscape();
		assertTrue(services(DataObject.class).containsAll(List.of(placed, loaded)));
		bulletTool.unload(placed);
		bulletTool.unload(loaded);
	}

	@Test
	void createACompassAndAnOriginAtTheSelectedPosition() throws Exception
	{
		Vec4 selected = new Vec4(3, 2, 1);
		DataObject compass = create(compassTool, selected, "North");
		DataObject origin = create(originTool, selected, "Zero");
		assertTrue(compass instanceof CompassObject && origin instanceof OriginObject);
		assertEquals(List.of("North", selected, "Zero", selected),
			List.of(compass.getName(), compass.getLocationAsVec4(), origin.getName(), origin.getLocationAsVec4()));
		compassTool.unload(compass);
		originTool.unload(origin);
	}

	@Test
	void unloadRemovesOnlyTheToolsOwnObjectsAndUnlinksThem() throws Exception
	{
		BulletObject bullet = (BulletObject) create(bulletTool, Vec4.ZERO, "Shot 5");
		DataObject compass = create(compassTool, Vec4.ZERO, "North");
		DataObject origin = create(originTool, Vec4.ZERO, "Zero");
		bullet.getSheet().edit("compass", compass);
		bullet.getSheet().edit("origin", origin);
		assertSame(compass, bullet.getCompass());
		assertSame(origin, bullet.getOrigin());

		// Passing another tool's object to unload leaves it registered and enabled.
		originTool.unload(compass);
		bulletTool.unload(origin);
		assertTrue(services(DataObject.class).containsAll(List.of(compass, origin)));
		assertTrue(compass.isEnabled() && origin.isEnabled());

		// The compass and origin are unloaded while still linked, which must clear the bullet's
		// links as well as remove and disable each object.
		compassTool.unload(compass);
		originTool.unload(origin);
		bulletTool.unload(bullet);
		assertFalse(services(DataObject.class).contains(compass) || services(DataObject.class).contains(origin)
			|| services(DataObject.class).contains(bullet));
		assertFalse(compass.isEnabled() || origin.isEnabled() || bullet.isEnabled());
		assertNull(bullet.getCompass());
		assertNull(bullet.getOrigin());
	}
}
