// Stand-in for the host program's RenderSettings (the host is not available): its render layers, its light and the
// mouse listeners of its 3D view.
package com.belteza.api.rendering;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLEventListener;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.Component;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JPanel;

public class RenderSettings
{
	public static class Camera
	{
		public Vec4 eye = new Vec4(0, 0, 1);
	}

	public static final Camera lightCamera = new Camera();

	private static final List<BeltezaRenderLayer> layers = new ArrayList<>();
	private static final JPanel view = new JPanel();

	public static synchronized void addRenderLayer(BeltezaRenderLayer layer)
	{
		layers.add(layer);
		layers.sort(Comparator.comparingInt(BeltezaRenderLayer::getOrder));
	}

	/** Host side: the registered layers, in drawing order. */
	public static synchronized List<BeltezaRenderLayer> getRenderLayers()
	{
		return new ArrayList<>(layers);
	}

	/** Host side: the view draws every layer in its order. */
	public static void render(GL2 gl, Vec4 eyePoint, boolean picking)
	{
		for (BeltezaRenderLayer layer : getRenderLayers())
		{
			layer.render(gl, eyePoint, picking);
		}
	}

	/** Host side: the 3D view, which delivers its mouse events to the listeners added here. */
	public static Component getView()
	{
		return view;
	}

	public static void addMouseListener(MouseListener listener)
	{
		view.addMouseListener(listener);
	}

	public static void removeMouseListener(MouseListener listener)
	{
		view.removeMouseListener(listener);
	}

	public static void addMouseMotionListener(MouseMotionListener listener)
	{
		view.addMouseMotionListener(listener);
	}

	public static void removeMouseMotionListener(MouseMotionListener listener)
	{
		view.removeMouseMotionListener(listener);
	}

	/** The stand-in's view redraws on demand and keeps no render listeners, so there is nothing to remove. */
	public static void removeRenderListener(GLEventListener listener)
	{
	}
}
