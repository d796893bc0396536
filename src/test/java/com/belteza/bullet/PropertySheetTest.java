/*
 * Drives bullet, compass and origin objects through their property sheets, which the edits go
 * through as a user's would. Each helper-placed bullet is selected so edits reach it. Objects go
 * into a list that is cleaned after every test, so tests don't see each other's leftovers. The
 * expected numbers come from the placed geometry and the 70° limit on the error angle.
 */
package com.belteza.bullet;

import static com.belteza.bullet.TestHost.bulletTool;
import static com.belteza.bullet.TestHost.compassTool;
import static com.belteza.bullet.TestHost.create;
import static com.belteza.bullet.TestHost.originTool;
import static com.belteza.bullet.TestHost.placeBullet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belteza.api.SystemSettings;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandler;
import com.belteza.bullet.bullet.BulletObject;
import com.l2fprod.common.propertysheet.PropertySheetPanel;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Edit bullets, link them to compasses and origins, resize compasses and origins, in the property sheet. */
class PropertySheetTest
{
	/**
	 * Every object a test creates; removeObjects unloads them after each test.
	 */
	private final List<DataObject> made = new ArrayList<>();

	@BeforeAll
	static void start() throws Exception
	{
		TestHost.startTools();
	}

	@AfterEach
	void removeObjects()
	{
		// Some tests switch to 2 display units per metre, so the scale is reset before the next
		// test reads lengths.
		SystemSettings.setDisplayUnitsPerMetre(1);
		DataObject.select();
		// Each object is offered to all three tools, because a tool unloads only its own kind and
		// leaves the others in place, so one of the three calls removes it.
		for (DataObject object : made)
		{
			bulletTool.unload(object);
			compassTool.unload(object);
			originTool.unload(object);
		}
	}

	/**
	 * Selecting the new bullet is what lets sheet edits, and edits relayed to other selected
	 * objects, reach it.
	 */
	private BulletObject bullet(Vec4 start, Vec4 end) throws Exception
	{
		BulletObject bullet = placeBullet("Shot", start, end);
		made.add(bullet);
		DataObject.select(bullet);
		return bullet;
	}

	/**
	 * Error radius at the end of a trajectory of that length, for example radius(70, 5) = tan 70°
	 * × 5 ≈ 13.74.
	 */
	private static double radius(double angle, double length)
	{
		return Math.tan(Math.toRadians(angle)) * length;
	}

	@Test
	void editABulletInItsSheet() throws Exception
	{
		BulletObject bullet = bullet(Vec4.ZERO, new Vec4(3, 4, 0));
		PropertySheetPanel sheet = bullet.getSheet();
		assertEquals(List.of("Colour", "Error", "Angle from compass", "Reference", "Name"), List.of(
			sheet.getLabel("errorColour"), sheet.getCategory("errorColour"), sheet.getLabel("angleFromCompass"),
			sheet.getCategory("angleFromCompass"), sheet.getLabel("name")));

		sheet.edit("errorColour", Color.RED);
		sheet.edit("width", 0.5);
		assertEquals(Color.RED, bullet.getErrorColour());
		assertEquals(0.5, sheet.getValue("width"));
		// The trajectory from the origin to (3, 4, 0) is a 3-4-5 triangle, so the length is 5.
		assertEquals(5.0, sheet.getValue("length"));
	}

	@Test
	void errorAngleRadiusAndOpacityAreHeldToTheirRanges() throws Exception
	{
		PropertySheetPanel sheet = bullet(Vec4.ZERO, new Vec4(0, 5, 0)).getSheet();
		// 80° is above the 70° limit, so the angle is clamped and the radius follows the clamped
		// angle.
		sheet.edit("errorAngle", 80.0);
		assertEquals(70.0, sheet.getValue("errorAngle"));
		assertEquals(radius(70, 5), (double) sheet.getValue("errorRadius"), 1e-4);
		sheet.edit("errorAngle", -5.0);
		assertEquals(0.0, sheet.getValue("errorAngle"));
		assertEquals(0.0, (double) sheet.getValue("errorRadius"), 1e-4);

		// A radius of 5 on a length of 5 gives atan(1) = 45°.
		sheet.edit("errorRadius", 5.0);
		assertEquals(45.0, (double) sheet.getValue("errorAngle"), 1e-3);
		// A radius of 100 would need atan(20) ≈ 87°, so the angle is clamped to 70° and the radius
		// is recomputed from it.
		sheet.edit("errorRadius", 100.0);
		assertEquals(70.0, sheet.getValue("errorAngle"));
		assertEquals(radius(70, 5), (double) sheet.getValue("errorRadius"), 1e-4);

		sheet.edit("opacity", 150.0);
		assertEquals(100.0, sheet.getValue("opacity"));
		sheet.edit("opacity", -1.0);
		assertEquals(0.0, sheet.getValue("opacity"));
	}

	@Test
	void lengthIsEditedInDisplayUnitsAndRescalesTheRadius() throws Exception
	{
		PropertySheetPanel sheet = bullet(Vec4.ZERO, new Vec4(3, 0, 0)).getSheet();
		// At 2 display units per metre the 3 m trajectory shows as 6. An edit of 10 means 5 m, and
		// the expected radius uses those 5 metres rather than the 10 shown.
		SystemSettings.setDisplayUnitsPerMetre(2);
		sheet.edit("errorAngle", 10.0);
		assertEquals(6.0, sheet.getValue("length"));
		sheet.edit("length", 10.0);
		assertEquals(10.0, sheet.getValue("length"));
		assertEquals(radius(10, 5), (double) sheet.getValue("errorRadius"), 1e-4);
	}

	@Test
	void flipSwapsStartAndEndAndKeepsLengthAndError() throws Exception
	{
		// After the flip the location is the old end (1, 4, 0), and length, angle and radius are
		// unchanged.
		BulletObject bullet = bullet(new Vec4(1, 0, 0), new Vec4(1, 4, 0));
		bullet.getSheet().edit("errorAngle", 20.0);
		double radius = bullet.getErrorRadius();
		bullet.getSheet().edit("flipTrajectory", true);
		assertEquals(new Vec4(1, 4, 0), bullet.getLocationAsVec4());
		assertEquals(4.0, bullet.getLength());
		assertEquals(20.0, bullet.getErrorAngle(), 1e-4);
		assertEquals(radius, bullet.getErrorRadius(), 1e-4);
		assertEquals(true, bullet.getSheet().getValue("flipTrajectory"));
	}

	@Test
	void withAdjustEndALocationEditMovesTheEnd() throws Exception
	{
		BulletObject bullet = bullet(Vec4.ZERO, new Vec4(0, 4, 0));
		SystemSettings.setDisplayUnitsPerMetre(2);
		// With adjustEnd on, the location edit moves the end to (0, 0, 3) and the start stays at
		// zero. The 3 m length then shows as 6 display units.
		bullet.getSheet().edit("adjustEnd", true);
		bullet.getSheet().edit("locationAsVec4", new Vec4(0, 0, 3));
		bullet.getSheet().edit("adjustEnd", false);
		assertEquals(Vec4.ZERO, bullet.getLocationAsVec4());
		assertEquals(6.0, bullet.getSheet().getValue("length"));
	}

	@Test
	void anEditReachesEachOtherSelectedBulletOnce() throws Exception
	{
		BulletObject shown = bullet(Vec4.ZERO, new Vec4(1, 0, 0));
		BulletObject other = bullet(Vec4.ZERO, new Vec4(2, 0, 0));
		// Both bullets are selected, so an edit on one sheet is relayed to the other. The history
		// growing by exactly one shows it was applied only once.
		DataObject.select(shown, other);
		int snapshots = other.getHistory().size();
		shown.getSheet().edit("colour", Color.GREEN);
		assertEquals(Color.GREEN, other.getColour());
		assertEquals(snapshots + 1, other.getHistory().size());
	}

	@Test
	void linkABulletToACompassAndAnOrigin() throws Exception
	{
		DataObject compass = create(compassTool, Vec4.ZERO, "North");
		DataObject origin = create(originTool, new Vec4(0, 3, 4), "Zero");
		made.addAll(List.of(compass, origin));
		// The compass is at zero and the bullet starts at (1, 1, 0), giving 45°. The distance to
		// the origin (0, 3, 4) is √(1 + 4 + 16) = √21 ≈ 4.5826.
		BulletObject bullet = bullet(new Vec4(1, 1, 0), Vec4.ZERO);
		PropertySheetPanel sheet = bullet.getSheet();
		// Before any link both derived values read 0.
		assertEquals(List.of(0.0, 0.0), List.of(sheet.getValue("angleFromCompass"), sheet.getValue("distanceFromOrigin")));
		assertTrue(choices(new BulletObject.CompassObjectEditor().getCustomEditor()).contains(compass));
		assertTrue(choices(new BulletObject.OriginObjectEditor().getCustomEditor()).contains(origin));

		sheet.edit("compass", compass);
		sheet.edit("origin", origin);
		assertEquals(45.0, sheet.getValue("angleFromCompass"));
		assertEquals(4.5826, sheet.getValue("distanceFromOrigin"));
		// At (-1, 1, 0) the bearing from the compass is 315°.
		sheet.edit("locationAsVec4", new Vec4(-1, 1, 0));
		assertEquals(315.0, sheet.getValue("angleFromCompass"));
		// The angle does not depend on the display scale.
		SystemSettings.setDisplayUnitsPerMetre(2);
		assertEquals(315.0, bullet.getAngleFromCompass());
		// Angle and distance are derived values, so editing them throws instead of changing them.
		assertThrows(UnsupportedOperationException.class, () -> sheet.edit("angleFromCompass", 1.0));
		assertThrows(UnsupportedOperationException.class, () -> sheet.edit("distanceFromOrigin", 1.0));

		// An unloaded compass must also drop out of the choices the editor offers.
		compassTool.unload(compass);
		assertFalse(choices(new BulletObject.CompassObjectEditor().getCustomEditor()).contains(compass));
	}

	/**
	 * The custom editor is taken to be a JComboBox, and all of its items are read in order.
	 */
	private static List<Object> choices(Object editor)
	{
		JComboBox<?> box = (JComboBox<?>) editor;
		List<Object> choices = new ArrayList<>();
		for (int i = 0; i < box.getItemCount(); i++)
		{
			choices.add(box.getItemAt(i));
		}
		return choices;
	}

	@Test
	void resizeCompassesAndOriginsWithTheirPeers() throws Exception
	{
		// The same checks run for both kinds. A size edit on one selected object sets the diameter
		// of both, refreshes the other's sheet, and adds exactly one snapshot to its history.
		for (DataObjectHandler tool : List.of(compassTool, originTool))
		{
			DataObject shown = create(tool, Vec4.ZERO, "A");
			DataObject other = create(tool, Vec4.ZERO, "B");
			made.addAll(List.of(shown, other));
			DataObject.select(shown, other);
			int snapshots = other.getHistory().size();
			shown.getSheet().edit("size", 3.0);
			assertEquals("Size", shown.getSheet().getLabel("size"));
			assertEquals(List.of(3.0, 3.0), List.of(shown.getDiameter(), other.getDiameter()));
			assertEquals(3.0, other.getSheet().getValue("size"));
			assertEquals(snapshots + 1, other.getHistory().size());
		}
	}
}
