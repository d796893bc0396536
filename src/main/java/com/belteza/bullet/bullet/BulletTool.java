/*
 * Sets up the bullet object type: its translated names and icons, a render layer, and a
 * registration as a data-object handler service. New bullets come from loadData, which asks the
 * user for a name and places a bullet at the selected position, or from createObjectDBNode, which
 * rebuilds one from a stored node. Both paths register the bullet as a service and record it in
 * the inherited objects map, which the inner layer walks to draw it. currentObject holds the
 * bullet that is still being placed, so pressing Escape can discard it.
 */
package com.belteza.bullet.bullet;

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
import com.belteza.bullet.Activator;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.osgi.framework.BundleContext;

public class BulletTool extends DataObjectHandler {
	/**
	 * Built during field initialisation, before the constructor body runs, so it is ready when the
	 * constructor hands it to RenderSettings.
	 */
	private final BulletLayer layer =new BulletLayer();
	/**
	 * The current bullet being created.
	 */
	private BulletObject currentObject;
	public BulletTool(BundleContext context) {
		super(context);
		name=Language.getTranslatedText("Bullet","bullet");
		englishName=Language.getTranslatedText("Bullet","bullet",Locale.ENGLISH);
		groupName=Language.getTranslatedText("Bullet","bullet");
		groupIcon=new ImageIcon(Activator.class.getClassLoader().getResource("icons/bullet_gun.png"));
		icon=new ImageIcon(BulletTool.class.getClassLoader().getResource("icons/bullet_gun.png"));
		RenderSettings.addRenderLayer(layer);
		context.registerService(DataObjectHandlerInterface.class.getName(),this,null);

		// The post-processor sees key events from the whole application, and returning false lets
		// other processors handle them too. Escape arrives as both a press and a release. The
		// first event cancels, and the second finds currentObject null and does nothing.
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
		.addKeyEventPostProcessor(
				new KeyEventPostProcessor() {
					public boolean postProcessKeyEvent(KeyEvent e) {
						if(e.getKeyCode()==KeyEvent.VK_ESCAPE) {
							cancelAddingDataObject();
						}
						return false;
					}
				});

	}
	/**
	 * Acts only while the remembered bullet is still in adding mode: it unloads the bullet, resets
	 * the location search mode and forgets it. It does nothing when no bullet is pending.
	 */
	public void cancelAddingDataObject() {
		if (currentObject!=null&& currentObject.isAdding()) {
			unload(currentObject);
			LocationHelper.resetSearchMode();
			currentObject=null;
		}
	}
	public boolean isWorldWindOnly() {
		return false;
	}
	/**
	 * The files argument is not used; the bullet is created only from the name prompt and the
	 * selected position.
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
		// Cancelling the dialog returns null and creates nothing. An empty entry falls back to the
		// tool's own name, so "" becomes the translated bullet label.
		if(name==null||name.isEmpty()) {
			if(name==null)
				return;
			else
				name=this.name;
		}
		BulletObject bulletObject=new BulletObject(context,name,selectedPosition);
		bulletObject.setEnabled(true);
		// The service registration is stored against the bullet in the inherited objects map, and
		// the layer draws from that map.
		objects.put(bulletObject,context.registerService(DataObject.class.getName(),bulletObject,null));
		// History tracking is switched on only after the bullet has been created, enabled and
		// registered.
		bulletObject.enableHistoryTracking(true);
		// Remembered as pending so the Escape handler can remove it while it is still being added.
		currentObject=bulletObject;
	}
	public DataObject createObjectDBNode(DBNode inputNode) {
		// Matches any tag ID that contains the bullet tag, not only an exact match.
		if(inputNode.getTagID().contains(BulletObject.getXMLTag())) {
			// Created with the tool's name at the cursor position, and fromDBNode then applies the
			// stored node's data.
			BulletObject bulletObject=new BulletObject(context,name,LocationHelper.getCursorPositionAsVector());
			bulletObject.fromDBNode(inputNode);
			objects.put(bulletObject,context.registerService(DataObject.class.getName(),bulletObject,null));
			bulletObject.enableHistoryTracking(true);
			// Any load clears the pending bullet, so after this Escape no longer removes a bullet
			// created earlier by loadData.
			currentObject=null;
			return bulletObject;
		} else {
			currentObject=null;
			return null;
		}
	}

	/**
	 * Only bullets are passed on to the inherited unload; other objects are ignored.
	 */
	public void unload(DataObject object) {
		if(supports(object)) {
			super.unload(object);
		}
	}
	public boolean supports(DataObject object) {
		if(object instanceof BulletObject) {
			return true;
		}
		return false;
	}

	private class BulletLayer extends BeltezaRenderLayer {

		public BulletLayer() {
			super(4,false, false);
		}

		public void render(GL2 gl, Vec4 eyePoint, boolean picking) {
			try {
				// During a picking pass nothing is drawn, because the loop sits inside this check.
				if(!picking) {
					gl.glEnable(GL2.GL_COLOR_MATERIAL);
					// A w of 0 makes LIGHT0 a directional light, pointing along the light camera's
					// eye position.
					float[] lightingPosition=new float[] {(float)RenderSettings.lightCamera.eye.x,(float)RenderSettings.lightCamera.eye.y,(float)RenderSettings.lightCamera.eye.z,0};
					gl.glEnable(GL2.GL_LIGHTING);
					gl.glEnable(GL2.GL_LIGHT0);
					gl.glLightfv(GL2.GL_LIGHT0,GL2.GL_POSITION,lightingPosition,0);
					gl.glBlendFunc(GL2.GL_SRC_ALPHA,GL2.GL_ONE_MINUS_SRC_ALPHA);
					gl.glEnable(GL2.GL_BLEND);
					// Each key is cast to BulletObject, which holds because only bullets are put
					// into this map.
					for(DataObject object:objects.keySet()) {
						if(object.isEnabled()) {
							((BulletObject)object).render(gl,eyePoint,picking);
						}
					}
				}
			} finally {
				// These lines run even if a bullet throws while rendering. They restore colour and
				// line width and switch off lighting, colour material and blending for whatever
				// renders next.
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
