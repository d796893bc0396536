// Stand-in for the host program's GL helpers (the host is not available).
package com.belteza.api.gl;

import com.jogamp.opengl.GL2;

public class GLUtil
{
	/** The X, Y and Z axes as red, green and blue lines from the origin. The flag is the host's; the stand-in ignores it. */
	public static void renderAxis(GL2 gl, float length, float lineWidth, boolean flag)
	{
		gl.glLineWidth(lineWidth);
		gl.glBegin(GL2.GL_LINES);
		gl.glColor3f(1, 0, 0);
		gl.glVertex3f(0, 0, 0);
		gl.glVertex3f(length, 0, 0);
		gl.glColor3f(0, 1, 0);
		gl.glVertex3f(0, 0, 0);
		gl.glVertex3f(0, length, 0);
		gl.glColor3f(0, 0, 1);
		gl.glVertex3f(0, 0, 0);
		gl.glVertex3f(0, 0, length);
		gl.glEnd();
	}
}
