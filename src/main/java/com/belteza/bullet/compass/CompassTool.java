/*
 * Sets up the compass object type: its names and icon, a render layer, and a registration as a
 * data-object handler service. loadData asks for a name and creates a compass at the selected
 * position, and createObjectDBNode rebuilds one from a node whose tag contains the compass tag.
 * Both register the compass as a service and store the registration in the inherited objects map,
 * which the inner layer walks to draw each enabled compass. Unlike the bullet tool, it keeps no
 * pending object and has no Escape cancel.
 */
package com.belteza.bullet.compass;

import com.jogamp.opengl.GL2;
import com.belteza.api.Api;
import com.belteza.api.Language;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandler;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.data.management.DBNode;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.rendering.BeltezaRenderLayer;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.api.ui.helpers.LocationHelper;

import gov.nasa.worldwind.geom.Vec4;

import java.io.File;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.osgi.framework.BundleContext;

public class CompassTool extends DataObjectHandler {
	private final CompassLayer layer =new CompassLayer();
	public CompassTool(BundleContext context) {
		super(context);
		name=Language.getTranslatedText("Bullet","compass");
		englishName=Language.getTranslatedText("Bullet","compass",Locale.ENGLISH);
		// The group name is the bullet label, so compasses are grouped with bullets.
		groupName=Language.getTranslatedText("Bullet","bullet");
		icon=new ImageIcon(CompassTool.class.getClassLoader().getResource("icons/bullet_compass.png"));
		RenderSettings.addRenderLayer(layer);
		context.registerService(DataObjectHandlerInterface.class.getName(),this,null);
	}
	public boolean isWorldWindOnly() {
		return false;
	}
	/**
	 * The files argument is not used.
	 */
	protected void loadData(
			File[] files,
			Vec4 selectedPosition) {

		String name=(String)JOptionPane.showInputDialog(LayoutHelper.getMainFrame(), Language.getTranslatedText("Api","name")+":\n", 
				Language.getTranslatedText("Api","create")+" "+this.name, 
				JOptionPane.PLAIN_MESSAGE, 
				Api.resizeIcon(icon,32), 
				null, 
				this.name);
		// Cancelling the dialog returns null and creates nothing, while an empty entry falls back
		// to the tool's own name.
		if(name==null||name.isEmpty()) {
			if(name==null)
				return;
			else
				name=this.name;
		}
		CompassObject compassObject=new CompassObject(context,name,selectedPosition);
		compassObject.setEnabled(true);
		// The service registration is kept against the compass so the layer can find it in the
		// inherited objects map.
		objects.put(compassObject,context.registerService(DataObject.class.getName(),compassObject,null));
		compassObject.enableHistoryTracking(true);
	}
	public DataObject createObjectDBNode(DBNode inputNode) {
		// Matches any tag ID that contains "Compass", not only an exact match.
		if(inputNode.getTagID().contains(CompassObject.getXMLTag())) {
			// Starts at the cursor position with the tool's name before the stored node data is
			// applied.
			CompassObject compassObject=new CompassObject(context,name,LocationHelper.getCursorPositionAsVector());
			compassObject.fromDBNode(inputNode);
			objects.put(compassObject,context.registerService(DataObject.class.getName(),compassObject,null));
			compassObject.enableHistoryTracking(true);
			return compassObject;
		} else {
			return null;
		}
	}

	/**
	 * Only compasses are passed on to the inherited unload.
	 */
	public void unload(DataObject object) {
		if(supports(object)) {
			super.unload(object);
		}
	}
	public boolean supports(DataObject object) {
		if(object instanceof CompassObject) {
			return true;
		}
		return false;
	}

	private class CompassLayer extends BeltezaRenderLayer {
		public CompassLayer() {
			super(3,false, false);
		}

		public void render(GL2 gl, Vec4 eyePoint, boolean picking) {
			try {
				// Only the lighting and blending setup is skipped when picking; compasses are
				// still drawn in the picking pass.
				if(!picking) {
					gl.glEnable(GL2.GL_COLOR_MATERIAL);
					// A w of 0 makes LIGHT0 directional, aimed along the light camera's eye
					// position.
					float[] lightingPosition=new float[] {(float)RenderSettings.lightCamera.eye.x,(float)RenderSettings.lightCamera.eye.y,(float)RenderSettings.lightCamera.eye.z,0};
					gl.glEnable(GL2.GL_LIGHTING);
					gl.glEnable(GL2.GL_LIGHT0);
					gl.glLightfv(GL2.GL_LIGHT0,GL2.GL_POSITION,lightingPosition,0);
					gl.glBlendFunc(GL2.GL_SRC_ALPHA,GL2.GL_ONE_MINUS_SRC_ALPHA);
					gl.glEnable(GL2.GL_BLEND);
				}
				// Each key is cast to CompassObject, which holds because only compasses are stored
				// in this map.
				for(DataObject object:objects.keySet()) {
					if(object.isEnabled()) {
						((CompassObject)object).render(gl,eyePoint,picking);
					}
				}
			} finally {
				// These lines run even if rendering throws, restoring colour and line width and
				// switching off lighting, colour material and blending for later layers.
				gl.glColor3f(1,1,1);
				gl.glLineWidth(1f);
				gl.glDisable(GL2.GL_LIGHTING);
				gl.glDisable(GL2.GL_LIGHT0);
				gl.glDisable(GL2.GL_COLOR_MATERIAL);
				gl.glDisable(GL2.GL_BLEND);
			}
		}
	}
}
