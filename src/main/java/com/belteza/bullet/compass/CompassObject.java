/*
 * Represents a compass marker: a square of side size, textured with the compass image, drawn at
 * the object's location and turned by its rotation quaternion. Its size can be edited through a
 * property sheet bound in the constructor. When peer notification is on, a new size is also pushed
 * to the other selected compasses, and it is saved and loaded as the node's "Size" property. The
 * GLU helper, quadric and texture are static, so all compasses share them, and the quadric and
 * texture are created lazily during rendering.
 */
package com.belteza.bullet.compass;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;
import com.jogamp.opengl.glu.GLUquadric;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureIO;
import com.l2fprod.common.beans.BaseBeanInfo;
import com.l2fprod.common.demo.BeanBinder;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.OutputWriter;
import com.belteza.api.data.management.DBNode;

import gov.nasa.worldwind.geom.Quaternion;
import gov.nasa.worldwind.geom.Vec4;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import org.osgi.framework.BundleContext;

public class CompassObject extends DataObject {
	private double size=2;
	private static GLUquadric quadric;
	private static final GLU glu=new GLU();
	private static Texture texture;
	/**
	 * Set only after the texture loads successfully, so a failed load leaves it false and the next
	 * render tries again.
	 */
	private static boolean textureLoaded=false;
	public CompassObject(BundleContext context, String name, Vec4 position) {
		super(context,new ImageIcon(CompassObject.class.getClassLoader().getResource("icons/bullet_compass.png")),true,true,true,true);
		this.name=name;
		setLocationAsVec4(position);
		// Binds this object's properties, as described by CompassBeanInfo, to the inherited
		// property sheet.
		new BeanBinder(this,sheet,new CompassBeanInfo());
	}
	public static String getXMLTag() {
		return "Compass";
	}
	public String toString() {
		return getName();
	}

	/**
	 * Exports the name with a one-point list holding the compass location.
	 */
	public void export(OutputWriter writer) {
		List<Vec4> pos=new ArrayList<>();
		pos.add(getLocationAsVec4());
		writer.writeData(getName(),pos);
	}
	public void render(GL2 gl, Vec4 eyePosition, boolean picking) {
		preRender(gl);
		if(quadric==null)
			quadric=glu.gluNewQuadric();
		try {
			gl.glMatrixMode(GL2.GL_MODELVIEW);
			gl.glPushMatrix();
			// Positions are drawn relative to the eye point, so the location is offset by the eye
			// position before translating.
			Vec4 objectPos=getLocationAsVec4().subtract3(eyePosition);
			gl.glTranslated(objectPos.x,objectPos.y,objectPos.z);
			Quaternion quaternion=getRotationQuaternion();
			// Applies the quaternion as an angle in degrees about its axis.
			gl.glRotated(quaternion.getAngle().degrees,quaternion.getAxis().x,quaternion.getAxis().y,quaternion.getAxis().z);
			if(!textureLoaded) {
				try {
					texture = TextureIO.newTexture(CompassObject.class.getClassLoader().getResourceAsStream("icons/compass.png"), true, "");
					textureLoaded=true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			gl.glEnable(GL2.GL_TEXTURE_2D);
			texture.bind(gl);
			// The quad lies in the local XY plane, centred on the origin. For size 2 it spans -1
			// to 1 on both axes, with texture corners mapped to matching vertex corners.
			gl.glBegin(GL2.GL_QUADS);
			gl.glTexCoord2f(0f,0f);
			gl.glVertex3d(-size/2,-size/2,0);
			gl.glTexCoord2f(0f,1f);
			gl.glVertex3d(-size/2,size/2,0);
			gl.glTexCoord2f(1f,1f);
			gl.glVertex3d(size/2,size/2,0);
			gl.glTexCoord2f(1f,0f);
			gl.glVertex3d(size/2,-size/2,0);
			gl.glEnd();
			texture.disable(gl);
			gl.glDisable(GL2.GL_TEXTURE_2D);
		} finally {
			// Popping in finally keeps the modelview stack balanced even when texture work throws.
			gl.glPopMatrix();
			gl.glLineWidth(1f);
			gl.glColor3f(1f,1f,1f);
		}
		postRender(gl);
	}

	/**
	 * The snapshot is taken before the change so history records the old size.
	 */
	public void setSize(double size) {
		historySnapshot();
		this.size=size;
		if(getNotifySelectedPeers()) {
			// When peer notification is on, the same size goes to every other selected compass;
			// non-compass peers are skipped.
			for(DataObject peer:selectedObjects) {
				if(!peer.equals(this)&&peer instanceof CompassObject) {
					((CompassObject)peer).setSize(size);
				}
			}
		}
		firePropertyChanged();
	}

	public double getSize() {
		return size;
	}

	/**
	 * The diameter is the quad's side length.
	 */
	public double getDiameter() {
		return getSize();
	}

	public DBNode toDBNode() {
		DBNode node=super.toDBNode();
		node.setTagID(getXMLTag());
		// Stored as a decimal string, so 2 is written as "2.0" and read back by fromDBNode. If the
		// property is absent, Double.parseDouble receives null and throws.
		node.setProperty("Size",""+size);
		return node;
	}
	public void fromDBNode(DBNode inputNode) {
		super.fromDBNode(inputNode);
		size=Double.parseDouble(inputNode.getProperty("Size"));
	}
	/**
	 * Fills in the generic bean properties first, then adds size under the "Advanced" category.
	 */
	public class CompassBeanInfo extends BaseBeanInfo {
		public CompassBeanInfo () {
			super(CompassObject.class);
			// populate with generic info
			populateBeanInfo(this);
			// now override
			addProperty("size").setCategory("Advanced");
		}
	}
}
