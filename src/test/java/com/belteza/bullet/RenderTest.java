/*
 * Renders the registered layers offscreen and counts pixels that match loose colour classes inside
 * boxes of scene coordinates. From this it checks what each object draws, that each layer restores
 * GL state, and how the picking pass, an object still being placed, and a disabled object differ.
 * The scene is built once for the whole class and removed at the end.
 */
package com.belteza.bullet;

import static com.belteza.bullet.TestHost.compassTool;
import static com.belteza.bullet.TestHost.create;
import static com.belteza.bullet.TestHost.originTool;
import static com.belteza.bullet.TestHost.placeBullet;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belteza.api.data.DataObject;
import com.belteza.api.rendering.BeltezaRenderLayer;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.bullet.bullet.BulletObject;
import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLProfile;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.event.MouseEvent;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The host's view draws the registered layers into an offscreen GL context, 128 pixels square, showing the scene
 * from -2 to 2 on X and Y. The bullet lies on y = 1.4, the compass square around (-1, -1), the origin at (1, -1).
 */
class RenderTest
{
	/**
	 * 128 pixels over 4 scene units gives 32 pixels per unit.
	 */
	private static final int SIZE = 128;
	private static GLAutoDrawable drawable;
	private static GL2 gl;
	private static BulletObject bullet;
	private static DataObject compass, origin;

	/**
	 * A colour class tested on 0-255 channel values.
	 */
	private interface Colour
	{
		boolean is(int r, int g, int b);
	}

	/**
	 * The classes are ranges rather than exact colours, so shading and edge blending still match.
	 * ERROR is a yellowish colour whose red and green stay within 10 of each other, and ORANGE has
	 * green between half and nine tenths of red.
	 */
	private static final Colour BLUE = (r, g, b) -> b > 40 && r < 30 && g < 30;
	private static final Colour ERROR = (r, g, b) -> r > 40 && g > 40 && b < 30 && Math.abs(r - g) < 10;
	private static final Colour GREY = (r, g, b) -> r > 40 && r == g && g == b;
	private static final Colour RED = (r, g, b) -> r > 200 && g < 30 && b < 30;
	private static final Colour ORANGE = (r, g, b) -> r > 40 && g > r / 2 && g < r * 9 / 10 && b < 30;
	/**
	 * Any pixel that isn't the black clear colour.
	 */
	private static final Colour ANY = (r, g, b) -> r + g + b > 0;

	@BeforeAll
	static void start() throws Exception
	{
		TestHost.startTools();
		GLProfile profile = GLProfile.get(GLProfile.GL2);
		drawable = GLDrawableFactory.getFactory(profile).createOffscreenAutoDrawable(null, new GLCapabilities(profile),
			null, SIZE, SIZE);
		// The drawable is displayed once, and its context is made current on the test thread so
		// the tests can issue GL calls directly.
		drawable.display();
		drawable.getContext().makeCurrent();
		gl = drawable.getGL().getGL2();

		// The bullet runs from -1.5 to 1.5 at y = 1.4, so it falls in the band above y = 0.9 that
		// the counts use.
		bullet = placeBullet("Shot", new Vec4(-1.5, 1.4, 0), new Vec4(1.5, 1.4, 0));
		bullet.setWidth(0.2);
		bullet.setOpacity(100);
		compass = create(compassTool, new Vec4(-1, -1, 0), "North");
		compass.getSheet().edit("size", 1.0);
		origin = create(originTool, new Vec4(1, -1, 0), "Zero");
	}

	@AfterAll
	static void stop()
	{
		TestHost.bulletTool.unload(bullet);
		compassTool.unload(compass);
		originTool.unload(origin);
		drawable.getContext().release();
		drawable.destroy();
	}

	/** Clears the view, then draws the layers; with layerByLayer, checks the GL state after each one. */
	private static ByteBuffer render(boolean picking, boolean layerByLayer)
	{
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL2.GL_COLOR_BUFFER_BIT | GL2.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glLoadIdentity();
		// This orthographic box is the same -2 to 2 mapping that count uses to turn scene
		// coordinates into pixels.
		gl.glOrtho(-2, 2, -2, 2, -10, 10);
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glLoadIdentity();
		if (!layerByLayer)
		{
			RenderSettings.render(gl, Vec4.ZERO, picking);
		} else
		{
			for (BeltezaRenderLayer layer : RenderSettings.getRenderLayers())
			{
				layer.render(gl, Vec4.ZERO, picking);
				// After every layer, lighting and blending must be off and the current colour
				// white. Otherwise a layer's state would carry into the next one.
				assertFalse(gl.glIsEnabled(GL2.GL_LIGHTING) || gl.glIsEnabled(GL2.GL_BLEND));
				float[] colour = new float[4];
				gl.glGetFloatv(GL2.GL_CURRENT_COLOR, colour, 0);
				assertArrayEquals(new float[] { 1, 1, 1, 1 }, colour);
			}
		}
		// Four RGBA bytes per pixel. glReadPixels fills rows from the bottom up.
		ByteBuffer pixels = Buffers.newDirectByteBuffer(SIZE * SIZE * 4);
		gl.glReadPixels(0, 0, SIZE, SIZE, GL2.GL_RGBA, GL2.GL_UNSIGNED_BYTE, pixels);
		return pixels;
	}

	/** How many pixels of that colour lie in the box of scene coordinates. */
	private static int count(ByteBuffer pixels, Colour colour, double left, double bottom, double right, double top)
	{
		int found = 0;
		// A scene coordinate v maps to pixel (v + 2) × 32. For example, bottom 0.9 gives row 92
		// and top 2 ends at row 128.
		for (int y = (int) ((bottom + 2) * SIZE / 4); y < (top + 2) * SIZE / 4; y++)
		{
			for (int x = (int) ((left + 2) * SIZE / 4); x < (right + 2) * SIZE / 4; x++)
			{
				int at = (y * SIZE + x) * 4;
				// The & 255 turns each signed byte into its 0-255 channel value.
				found += colour.is(pixels.get(at) & 255, pixels.get(at + 1) & 255, pixels.get(at + 2) & 255) ? 1 : 0;
			}
		}
		return found;
	}

	@Test
	void drawEveryLayerAndRestoreTheGLStateAfterEach()
	{
		ByteBuffer pixels = render(false, true);
		assertTrue(count(pixels, BLUE, -2, 0.9, 2, 2) > 0, "bullet");
		assertTrue(count(pixels, ERROR, -2, 0.9, 2, 2) > 0, "error tube");
		assertTrue(count(pixels, GREY, -2, -2, 0, 0) > 0, "compass");
		assertTrue(count(pixels, RED, 0.5, -2, 2, -0.5) > 0, "origin axes");
		assertTrue(count(pixels, ORANGE, 0.5, -2, 2, -0.5) > 0, "origin sphere");
	}

	@Test
	void aBulletBeingPlacedHasNoErrorTube() throws Exception
	{
		// A bullet is placed at y = 0.4 but given no second click, so it is still being placed
		// when rendered.
		BulletObject placing = (BulletObject) create(TestHost.bulletTool, Vec4.ZERO, "Placing");
		TestHost.mouse(MouseEvent.MOUSE_CLICKED, new Vec4(-1.5, 0.4, 0));
		TestHost.mouse(MouseEvent.MOUSE_MOVED, new Vec4(1.5, 0.4, 0));
		placing.setWidth(0.2);
		ByteBuffer pixels = render(false, false);
		// Escape removes the bullet before the assertions, so it is gone even if one of them
		// fails.
		TestHost.pressEscape();
		assertTrue(count(pixels, BLUE, -2, 0.1, 2, 0.7) > 0);
		assertEquals(0, count(pixels, ERROR, -2, 0.1, 2, 0.7));
	}

	@Test
	void thePickingPassDrawsCompassesButNoBullets()
	{
		// The picking pass leaves the bullet band black but still draws the compass.
		ByteBuffer pixels = render(true, false);
		assertEquals(0, count(pixels, ANY, -2, 0.9, 2, 2));
		assertTrue(count(pixels, GREY, -2, -2, 0, 0) > 0);
	}

	@Test
	void aDisabledObjectIsNotDrawn()
	{
		compass.getSheet().edit("enabled", false);
		ByteBuffer pixels = render(false, false);
		// The compass is re-enabled before asserting, so a failure doesn't leave it disabled for
		// the other tests.
		compass.getSheet().edit("enabled", true);
		assertEquals(0, count(pixels, ANY, -2, -2, 0, 0));
	}
}
