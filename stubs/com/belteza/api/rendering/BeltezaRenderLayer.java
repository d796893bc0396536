// Stand-in for the host program's render layer (the host is not available).
package com.belteza.api.rendering;

import com.jogamp.opengl.GL2;

import gov.nasa.worldwind.geom.Vec4;

public abstract class BeltezaRenderLayer
{
	private final int order;

	/** Layers are drawn in ascending order. The two flags belong to the host's view, which the stand-in does not have. */
	public BeltezaRenderLayer(int order, boolean first, boolean second)
	{
		this.order = order;
	}

	public int getOrder()
	{
		return order;
	}

	public abstract void render(GL2 gl, Vec4 eyePoint, boolean picking);
}
