/*
 * Provides and registers an OSGi handler for origin objects. The constructor sets the translated
 * names and the icon, adds a render layer and registers itself as a service. Objects come from a
 * name prompt in loadData or from a stored node in createObjectDBNode; each one is registered as a
 * DataObject service and kept in objects with its registration. Every frame, the layer lights and
 * renders each enabled object.
 */
package com.belteza.bullet.origin;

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

public class OriginTool extends DataObjectHandler {

	private final OriginLayer layer = new OriginLayer();

	private class OriginLayer extends BeltezaRenderLayer {

		public OriginLayer() {
			super(2, false, false);
		}

		public void render(GL2 gl, Vec4 eyePoint, boolean picking) {
			try {
				if (!picking) {
					gl.glEnable(GL2.GL_COLOR_MATERIAL);

					// The fourth component stays 0, so by OpenGL rules GL_LIGHT0 acts as a
					// directional light coming from the light camera's eye.
					float[] lightDir = new float[4];
					lightDir[0] = (float) RenderSettings.lightCamera.eye.x;
					lightDir[1] = (float) RenderSettings.lightCamera.eye.y;
					lightDir[2] = (float) RenderSettings.lightCamera.eye.z;

					gl.glEnable(GL2.GL_LIGHTING);
					gl.glEnable(GL2.GL_LIGHT0);
					gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_POSITION, lightDir, 0);
				}

				// Picking skips the lighting setup but still renders each enabled object; the cast
				// expects objects to hold only OriginObjects.
				for (DataObject object : OriginTool.this.objects.keySet()) {
					if (object.isEnabled()) {
						((OriginObject) object).render(gl, eyePoint, picking);
					}
				}
			}

			finally {
				// Resets colour and line width and turns off the lighting states even if an
				// object's render throws.
				gl.glColor3f(1.0f, 1.0f, 1.0f);

				gl.glLineWidth(1.0f);
				gl.glDisable(GL2.GL_LIGHTING);
				gl.glDisable(GL2.GL_LIGHT0);
				gl.glDisable(GL2.GL_COLOR_MATERIAL);
			}
		}
	}

	public OriginTool(BundleContext context) {
		super(context);

		name = Language.getTranslatedText("Bullet", "origin");
		englishName = Language.getTranslatedText("Bullet", "origin", Locale.ENGLISH);

		groupName = Language.getTranslatedText("Bullet", "bullet");

		icon = new ImageIcon(OriginTool.class.getClassLoader().getResource("icons/bullet_origin.png"));

		RenderSettings.addRenderLayer(layer);

		context.registerService(DataObjectHandlerInterface.class.getName(), this, null);
	}

	public boolean isWorldWindOnly() {
		return false;
	}

	protected void loadData(File[] file, Vec4 selectedPosition) {
		String name = (String) JOptionPane.showInputDialog(LayoutHelper.getMainFrame(),
				Language.getTranslatedText("Api", "name") + ":\n", Language.getTranslatedText("Api", "create") + " "
						+ this.name, JOptionPane.PLAIN_MESSAGE, Api.resizeIcon(icon, 32), null, this.name);

		// Cancelling returns null and creates nothing; an empty entry falls back to the tool's
		// name.
		if (name == null || name.isEmpty()) {
			if (name == null) {
				return;
			}

			name = this.name;
		}

		OriginObject originObject = new OriginObject(context, name, selectedPosition);

		originObject.setEnabled(true);

		// The service registration is stored as the map value next to its object.
		objects.put(originObject, context.registerService(DataObject.class.getName(), originObject, null));

		// History tracking is turned on last, after the object is set up and registered.
		originObject.enableHistoryTracking(true);
	}

	public DataObject createObjectDBNode(DBNode node) {
		// Any tag that contains "Origin" matches; other tags return null.
		if (node.getTagID().contains(OriginObject.getXMLTag())) {
			// The cursor position and the tool name are used only to construct the object, and
			// fromDBNode then loads the stored state.
			OriginObject originObject = new OriginObject(context, name, LocationHelper.getCursorPositionAsVector());
			originObject.fromDBNode(node);

			objects.put(originObject, context.registerService(DataObject.class.getName(), originObject, null));

			originObject.enableHistoryTracking(true);
			return originObject;
		}

		return null;
	}

	public void unload(DataObject object) {
		// Only origin objects are handed to the base unload.
		if (this.supports(object)) {
			super.unload(object);
		}
	}

	public boolean supports(DataObject object) {
		if (object instanceof OriginObject) {
			return true;
		}
		return false;
	}

}
