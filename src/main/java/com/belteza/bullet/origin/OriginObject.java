/*
 * Represents an origin marker that holds a location, a rotation and a size, draws itself as a set
 * of axes with an orange sphere, and saves the size to and loads it from a DBNode. The constructor
 * binds the object to its property sheet through an inner bean info, which adds "size" to the
 * inherited properties. setSize records history, passes the new size on to the other selected
 * origin objects when notification is on, and then fires a change.
 */
package com.belteza.bullet.origin;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;
import com.jogamp.opengl.glu.GLUquadric;
import com.l2fprod.common.beans.BaseBeanInfo;
import com.l2fprod.common.demo.BeanBinder;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.OutputWriter;
import com.belteza.api.data.management.DBNode;
import com.belteza.api.gl.GLUtil;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Quaternion;
import gov.nasa.worldwind.geom.Vec4;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import org.osgi.framework.BundleContext;

public class OriginObject extends DataObject {

	private double size = 1.0;
	
	/**
	 * Created on the first render and shared by every instance.
	 */
	private static GLUquadric quadric;
	private static final GLU glu = new GLU();

	public class OriginBeanInfo extends BaseBeanInfo {
		public OriginBeanInfo() {
			super(OriginObject.class);
					
			// The inner class needs an enclosing instance, so it is created in the constructor;
			// the base properties are filled in before "size" is added.
			OriginObject.this.populateBeanInfo(this);

			addProperty("size").setCategory("Advanced");
		}
	}

	public OriginObject(BundleContext context, String name, Vec4 position) {
		super(context, new ImageIcon(OriginObject.class.getClassLoader().getResource("icons/bullet_origin.png")), true, true, true, true);

		this.name = name;
		this.setLocationAsVec4(position);

		new BeanBinder(this, this.sheet, new OriginBeanInfo());
	}

	public static String getXMLTag() {
		return "Origin";
	}
	
	public String toString() {
		return this.getName();
	}

	public void export(OutputWriter writer) {
		List<Vec4> positions = new ArrayList<Vec4>();
		positions.add(this.getLocationAsVec4());
		writer.writeData(this.getName(), positions);
	}

	public void render(GL2 gl, Vec4 eyePosition, boolean picking) {
		preRender(gl);

		if(quadric == null) {
			quadric = glu.gluNewQuadric();
		}
		
		try {
			gl.glMatrixMode(GL2.GL_MODELVIEW);
			gl.glPushMatrix();

			// Drawing happens relative to the eye: a location of (1000,0,0) with the eye at
			// (990,0,0) translates by (10,0,0).
			Vec4 offset = this.getLocationAsVec4().subtract3(eyePosition);
			gl.glTranslated(offset.x, offset.y, offset.z);
			
			Quaternion rotation = this.getRotationQuaternion();
			gl.glRotated(rotation.getAngle().degrees, rotation.getAxis().x, rotation.getAxis().y,
					rotation.getAxis().z);
			
			// This quarter turn about X comes after the object's own rotation, so the axes turn
			// within the object's frame.
			Quaternion axisRotation = Quaternion.fromAxisAngle(Angle.POS90, Vec4.UNIT_X);
			gl.glRotated(axisRotation.getAngle().degrees, axisRotation.getAxis().x, axisRotation.getAxis().y,
					axisRotation.getAxis().z);

			// The axis lines are drawn unlit, and lighting comes back on so the sphere is shaded.
			gl.glDisable(GL2.GL_LIGHTING);
			GLUtil.renderAxis(gl, (float) this.size, 2.5f, false);
			gl.glEnable(GL2.GL_LIGHTING);
			
			gl.glColor3ub((byte) Color.ORANGE.getRed(), (byte) Color.ORANGE.getGreen(), (byte) Color.ORANGE.getBlue());
			// The radius is one eighth of size, so a size of 1.0 gives 0.125, with 20 slices and
			// 20 stacks.
			glu.gluSphere(quadric, size / 8, 20, 20);

		}

		finally {
			// Restores the matrix and resets line width and colour even if drawing throws;
			// postRender is outside the finally block and is skipped in that case.
			gl.glPopMatrix();

			gl.glLineWidth(1.0f);
			gl.glColor3f(1.0f, 1.0f, 1.0f);
		}

		postRender(gl);
	}

	public void setSize(double size) {
		// The snapshot is taken before the assignment so the old size is recorded.
		this.historySnapshot();
		this.size = size;
		if (this.getNotifySelectedPeers()) {
			for (DataObject object : this.selectedObjects) {
				// The equals check keeps the object from updating itself.
				if (!object.equals(this) && (object instanceof OriginObject)) {
					((OriginObject) object).setSize(size);
				}
			}
		}
		this.firePropertyChanged();
	}

	public double getSize() {
		return size;
	}

	public double getDiameter() {
		return this.getSize();
	}

	public DBNode toDBNode() {
		DBNode node = super.toDBNode();
		node.setTagID(OriginObject.getXMLTag());
		// The number is stored as decimal text; fromDBNode reads it back with Double.parseDouble,
		// which throws NumberFormatException on malformed text.
		node.setProperty("Size", "" + this.size);
		return node;
	}

	public void fromDBNode(DBNode node) {
		super.fromDBNode(node);
		size = Double.parseDouble(node.getProperty("Size"));
	}

}
