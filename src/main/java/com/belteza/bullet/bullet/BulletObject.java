/*
 * Models a line between a start location and an end point endV, drawn as a shaft with a cone tip
 * at the start and an optional translucent error tube that widens by an error angle. A new bullet
 * begins in adding mode: mouse motion tracks the cursor, the first left click fixes the start, the
 * second fixes the end and detaches the listeners. A static service tracker, built by the first
 * bullet constructed, fills static lists of compass and origin objects, and each bullet picks one
 * of each by UUID to derive its compass angle and origin distance. Most setters snapshot history,
 * change state, repeat the change on other selected bullets when peer notification is on, then
 * fire a property change.
 */
package com.belteza.bullet.bullet;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;
import com.jogamp.opengl.glu.GLUquadric;
import com.jogamp.opengl.util.gl2.GLUT;
import com.l2fprod.common.beans.BaseBeanInfo;
import com.l2fprod.common.beans.ExtendedPropertyDescriptor;
import com.l2fprod.common.beans.editor.ComboBoxPropertyEditor;
import com.l2fprod.common.demo.BeanBinder;
import com.belteza.api.Language;
import com.belteza.api.SystemSettings;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.OutputWriter;
import com.belteza.api.data.management.DBNode;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.ui.helpers.LocationHelper;
import com.belteza.bullet.Activator;
import com.belteza.bullet.compass.CompassObject;
import com.belteza.bullet.origin.OriginObject;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Line;
import gov.nasa.worldwind.geom.Plane;
import gov.nasa.worldwind.geom.Quaternion;
import gov.nasa.worldwind.geom.Vec4;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

public class BulletObject extends DataObject
{

	private Color colour;
	/**
	 * length is held in base units; getLength converts it for display and setLength converts input
	 * back.
	 */
	private double length, width;
	private boolean flipTrajectory;
	/**
	 * errorAngle is in degrees and the setters keep it within 0 to 70; errorRadius is kept equal
	 * to tan(errorAngle) times length.
	 */
	private double errorAngle, errorRadius;
	private Color errorColour;
	/**
	 * Percent from 0 to 100, turned into a 0 to 255 alpha when the error tube is drawn.
	 */
	private double opacity;
	private double originSize;
	private CompassObject compass;
	private OriginObject origin;
	/**
	 * Compass and origin are looked up by these UUIDs in the static lists; removal of the
	 * referenced object sets the UUID to 0.
	 */
	private int compassUUID, originUUID;
	/**
	 * When true, getLocationAsVec4 and setLocationAsVec4 work on endV instead of the start.
	 */
	private boolean adjustEnd;

	/**
	 * Created lazily by the first render call and shared by every bullet.
	 */
	private static GLUquadric quadric;
	private static final GLU glu = new GLU();
	private static final GLUT glut = new GLUT();

	/**
	 * Both listeners are added in the constructor and removed on the second click, on close, or
	 * when state is loaded from a DBNode.
	 */
	private final MouseAdapter mouseAdapter;
	private final MouseMotionAdapter motionAdapter;
	/**
	 * True from construction until the second click or fromDBNode; while true the position is not
	 * editable, goTo does nothing and no error tube is drawn.
	 */
	private boolean adding;
	private Vec4 endV;
	/**
	 * Left clicks seen in adding mode: at 0 the start follows the cursor, at 1 the start is fixed,
	 * at 2 adding ends.
	 */
	private int clickCount;
	/**
	 * Static, so every bullet and both combo box editors share the compass and origin objects seen
	 * by one tracker.
	 */
	private static final ArrayList<CompassObject> compassList = new ArrayList<CompassObject>();
	private static final ArrayList<OriginObject> originList = new ArrayList<OriginObject>();
	/**
	 * Built once, with the context of the first bullet constructed, and never reset here.
	 */
	private static ServiceTracker dataObjectTracker;
	/**
	 * Rounds to at most four decimals, for example 1.234567 becomes "1.2346", with a dot in every locale so that
	 * the text parses back.
	 */
	private static final DecimalFormat df = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.ROOT));

	public BulletObject(BundleContext context, String name, Vec4 position)
	{
		super(context, new ImageIcon(BulletObject.class.getClassLoader().getResource("icons/bullet_gun.png")), true, true, true, false);

		adjustEnd = false;

		//init
		colour = Color.BLUE;
		length = 1.0d;
		width = 0.025d;
		flipTrajectory = false;
		errorAngle = 10d;
		errorRadius = 10d;
		errorColour = Color.YELLOW;
		// Opacity of 25 percent gives an alpha of 25 × 2.55 = 63 after the byte cast.
		opacity = 25d;
		originSize = 0.05d;
		adding = true;
		endV = Vec4.ZERO;
		clickCount = 0;

		this.name = name;
		motionAdapter = new MouseMotionAdapter()
		{

			@Override
			public void mouseDragged(MouseEvent me)
			{
			}

			@Override
			public void mouseMoved(MouseEvent me)
			{
				

					//if this is the first click, use current hover position for start
				if (clickCount == 0)
				{
					// Until the first click the start moves with the cursor, so the preview line
					// starts where the user hovers.
					setLocationAsVec4(LocationHelper.getCursorPositionAsVector());
				}

				//for live feedback of current length and angle
				endV = LocationHelper.getCursorPositionAsVector();
				// Live length is raw base units, not rounded; the second click rounds it.
				length = endV.distanceTo3(BulletObject.this.getLocationAsVec4());
				// Each move resets the angle to 10 degrees, so a preview of length 2 shows a
				// radius of tan(10°) × 2 ≈ 0.3527.
				errorAngle = 10;
				calculateErrorRadius();
			}
		};

		mouseAdapter = new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent me)
			{


				if (SwingUtilities.isLeftMouseButton(me))
				{

					// Marks the event consumed so listeners that check it can ignore clicks used
					// for placement.
					me.consume();
					clickCount++;

					//record the start position
					if (clickCount == 1)
					{
						// Setting the location also recomputes length through setLength.
						setLocationAsVec4(LocationHelper.getCursorPositionAsVector());
					}

					//if this is the second click, cancel adding mode
					if (clickCount == 2)
					{
						// The second click detaches the mouse, motion and render listeners and
						// restores the search mode, so later clicks no longer affect this bullet.
						RenderSettings.removeMouseListener(mouseAdapter);
						RenderSettings.removeMouseMotionListener(motionAdapter);
						RenderSettings.removeRenderListener(renderingListener);
						LocationHelper.resetSearchMode();

						adding = false;
						// endV is the last position from mouseMoved, so the end sits where the
						// cursor last moved; the length is rounded to four decimals.
						length = Double.parseDouble(df.format(endV.distanceTo3(BulletObject.this.getLocationAsVec4())));
						calculateErrorRadius();
					}
				}
			}
		};

		//start updating end position on mouse move
		RenderSettings.addMouseListener(mouseAdapter);
		RenderSettings.addMouseMotionListener(motionAdapter);

		// Search mode stays set until the second click or fromDBNode resets it.
		LocationHelper.setSearchMode(0, 0);

		//make binder
		new BeanBinder(this, sheet, new BulletBeanInfo());

		// Only the first bullet builds the tracker; later bullets reuse the static lists it fills.
		if (dataObjectTracker == null)
		{
			dataObjectTracker = new ServiceTracker(context, DataObject.class.getName(), null)
			{

				@Override
				public Object addingService(ServiceReference r)
				{
					Object service = this.context.getService(r);
					if (service instanceof DataObject)
					{
						DataObject object = (DataObject) service;
						if (object instanceof CompassObject)
						{
							compassList.add((CompassObject) object);
						} else if (object instanceof OriginObject)
						{
							originList.add((OriginObject) object);
						}
						// Returning the object keeps the service tracked so removedService is
						// called for it later; returning null stops tracking.
						return object;
					}

					//service is not a DataObject!
					this.context.ungetService(r);
					return null;
				}

				@Override
				public void modifiedService(ServiceReference r, Object s)
				{
				}

				@Override
				public void removedService(ServiceReference r, Object s)
				{
					// Drops the object from its static list and, if its UUID matches the one held,
					// clears the reference so getters return null.
					if (s instanceof DataObject)
					{
						DataObject object = (DataObject) s;
						if (object instanceof CompassObject)
						{
							compassList.remove(object);
							if (object.getUUID() == compassUUID)
							{
								compassUUID = 0;
								compass = null;
							}
						} else if (object instanceof OriginObject)
						{
							originList.remove(object);
							if (object.getUUID() == originUUID)
							{
								originUUID = 0;
								origin = null;
							}
						}
					}

					// Releases the service obtained by getService in addingService.
					this.context.ungetService(r);
				}
			};

			dataObjectTracker.open();
		}

	}

	public void export(OutputWriter writer)
	{
		List<Vec4> positions = new ArrayList<Vec4>();
		// Start and end are written as a two-point list under the bullet's name.
		positions.add(getLocationAsVec4());
		positions.add(endV);
		writer.writeData(getName(), positions);
	}

	@Override
	public boolean isPositionEditable()
	{
		// Position editing is refused while the mouse tool is still placing the ends.
		if (this.isAdding())
		{
			return false;
		}
		return super.isPositionEditable();
	}

	public boolean getAdjustEnd()
	{
		return adjustEnd;
	}

	/**
	 * Chooses which end the location setters move, and repeats the choice on other selected
	 * bullets.
	 */
	public void setAdjustEnd(boolean adjust)
	{
		this.historySnapshot();

		adjustEnd = adjust;

		if (this.getNotifySelectedPeers())
		{
			for (DataObject object : selectedObjects)
			{
				if (!object.equals(this) && object instanceof BulletObject)
				{
					((BulletObject) object).setAdjustEnd(adjust);
				}
			}
		}
	}

	@Override
	public Vec4 getLocationAsVec4()
	{
		if (adjustEnd)
		{
			return endV;
		}
		//else
		return super.getLocationAsVec4();
	}

	@Override
	public void close()
	{
		super.close();

		// Detaches the placement listeners in case the bullet is closed while still adding.
		RenderSettings.removeMouseListener(mouseAdapter);
		RenderSettings.removeMouseMotionListener(motionAdapter);
	}

	@Override
	public void goTo()
	{
		// goTo is skipped while adding, since the position is not yet fixed.
		if (!this.isAdding())
		{
			super.goTo();
		}
	}

	public boolean isAdding()
	{
		return adding;
	}

	/**
	 * The XML tag reuses the language file name constant.
	 */
	public static String getXMLTag()
	{
		return Activator.LANGUAGE_FILE_NAME;
	}

	@Override
	public void setLocationAsVec4(Vec4 location)
	{

		//move whichever end is being adjusted
		if (adjustEnd)
		{
			this.endV = location;
		} else
		{
			super.setLocationAsVec4(location);
		}

		//update length
		boolean before = this.getNotifySelectedPeers();
		this.setNotifySelectedPeers(false);
		// super.getLocationAsVec4 always gives the start, so this measures start to end whichever
		// end moved; convertMeasurement(..., true) here is undone by setLength's conversion with
		// false.
		this.setLength(SystemSettings.convertMeasurement(endV.distanceTo3(super.getLocationAsVec4()), true));

		this.setNotifySelectedPeers(before);

	}

	public void render(GL2 gl, Vec4 eyePosition, boolean picking)
	{
		preRender(gl);

		// A zero-length line has no direction, so nothing is drawn for it.
		if ((this.getLocationAsVec4().distanceToSquared3(endV)) > 0)
		{
			//create the shared quadric on first use
			if (quadric == null)
			{
				quadric = glu.gluNewQuadric();
			}

			// The rotation turns +Z onto the start-to-end direction; coneOffset moves the shaft
			// base two widths past the start to leave room for the tip.
			Vec4 direction = endV.subtract3(this.getLocationAsVec4());
			Angle angle = Vec4.UNIT_Z.angleBetween3(direction);
			Vec4 axis = Vec4.UNIT_Z.cross3(direction);
			Vec4 coneOffset = direction.normalize3().multiply3(width * 2);

			gl.glMatrixMode(GL2.GL_MODELVIEW);
			gl.glPushMatrix();

			try
			{
				// Drawing is relative to the eye position, so the translation is the shaft base
				// minus the eye.
				Vec4 offset = this.getLocationAsVec4().subtract3(eyePosition).add3(coneOffset);

				gl.glTranslated(offset.x, offset.y, offset.z);

				Quaternion q = Quaternion.fromAxisAngle(angle, axis);
				gl.glRotated(q.getAngle().degrees, q.getAxis().x, q.getAxis().y, q.getAxis().z);

				gl.glColor4ub((byte) colour.getRed(), (byte) colour.getGreen(), (byte) colour.getBlue(), (byte) 255);
				// Cylinder length is the full length minus the two widths used by the cone, so the
				// shaft ends at the end point.
				glu.gluCylinder(quadric, width / 2, width / 2, length - (width * 2), 40, 1);

				//add end
				gl.glRotated(180, q.getAxis().x, q.getAxis().y, q.getAxis().z);
				// After the 180-degree turn the cone points back along the line; with height width
				// × 2 its apex lands on the start.
				glut.glutSolidCone(width, width * 2, 40, 40);

				//add origin tube if not adding
				if (!this.isAdding())
				{
					// Depth writes are off so the translucent tube does not hide geometry drawn
					// behind it.
					gl.glDepthMask(false);
					gl.glColor4ub((byte) errorColour.getRed(), (byte) errorColour.getGreen(), (byte) errorColour.getBlue(), (byte) (opacity * 2.55));
					// Turns back to the shaft direction so the tube runs from the same base toward
					// the end, widening from originSize/2 to originSize/2 + errorRadius/2.
					gl.glRotated(180, q.getAxis().x, q.getAxis().y, q.getAxis().z);
					glu.gluCylinder(quadric, originSize / 2, originSize / 2 + (errorRadius / 2), length - (width * 2), 40, 1);

					//end error tube
					gl.glDepthMask(true);
				}
			} finally
			{
				// Runs even if drawing throws, so the matrix stack and colour state are always
				// restored.
				gl.glPopMatrix();
				gl.glLineWidth(1f);
				gl.glColor3f(1f, 1f, 1f);
			}
		}
		postRender(gl);
	}

	public boolean getFlipTrajectory()
	{
		return flipTrajectory;
	}

	/**
	 * Swaps the two ends while keeping length and error values.
	 */
	public void setFlipTrajectory(boolean flip)
	{
		this.historySnapshot();

		this.flipTrajectory = flip;

		// The old start is read before setLocationAsVec4 overwrites it.
		Vec4 oldStart = this.getLocationAsVec4().add3(Vec4.ZERO);
		double oldLength = this.getLength();
		double oldErrorAngle = this.getErrorAngle();
		double oldErrorRadius = this.getErrorRadius();
		this.setLocationAsVec4(this.endV.add3(Vec4.ZERO));
		// Moving the start recomputes length and error, so the saved values are set back
		// afterward.
		this.setLength(oldLength);
		this.setErrorAngle(oldErrorAngle);
		this.setErrorRadius(oldErrorRadius);

		endV = oldStart;

		this.updatePropertySheet();

		if (this.getNotifySelectedPeers())
		{
			for (DataObject object : this.selectedObjects)
			{
				if (!object.equals(this) && object instanceof BulletObject)
				{
					((BulletObject) object).setFlipTrajectory(flip);
				}
			}
		}

		this.firePropertyChanged();
	}

	/**
	 * Angle in degrees, from 0 to 360, of the line's direction around the chosen compass, measured
	 * from the compass's rotated Y axis; 0 when no compass in the list has compassUUID.
	 */
	public double getAngleFromCompass()
	{
		Quaternion compassQ;
		Plane compassPlane;
		Vec4 forward, point, pointOnPlane, pointForward, compassForward;
		double result = 0;

		for (CompassObject compass : compassList)
		{
			if (compass.getUUID() != compassUUID)
			{
				continue;
			}

			compassQ = compass.getRotationQuaternion();

			//get plane from compass center and unit axes
			compassPlane = Plane.fromPoints(compass.getLocationAsVec4(),
				compass.getLocationAsVec4().add3(Vec4.UNIT_X.transformBy3(compassQ)),
				compass.getLocationAsVec4().add3(Vec4.UNIT_Y.transformBy3(compassQ)));

			//get the forward vec of the line
			forward = this.getLocationAsVec4().subtract3(endV);

			//get point that would be on this line, at the compass center
			point = compass.getLocationAsVec4().add3(forward);

			//find where the line intersects the compass' plane
			pointOnPlane = compassPlane.intersect(new Line(point, compassPlane.getNormal()));

			//get a vector from the compass center to this point
			pointForward = pointOnPlane.subtract3(compass.getLocationAsVec4());

			//create a forward vec for the compass
			compassForward = Vec4.UNIT_Y.transformBy3(compassQ);

			//get degrees between the vectors
			result = pointForward.angleBetween3(compassForward).degrees;

			//check if angle is 180-360
			if ((pointForward.cross3(compassForward)).angleBetween3(compassPlane.getNormal()).degrees > 90)
			{
				result = 180 + (180 - result);
			}

			break;
		}

		return Double.parseDouble(df.format(result));
	}

	/**
	 * Empty setter; the bean info marks this property read-only.
	 */
	public void setAngleFromCompass(double angleFromCompass)
	{
	}

	/**
	 * Distance from this bullet's location to the chosen origin, converted for display and
	 * rounded; 0 when no origin in the list has originUUID.
	 */
	public double getDistanceFromOrigin()
	{
		double result = 0;

		for (OriginObject origin : originList)
		{
			if (origin.getUUID() == originUUID)
			{
				result = this.getLocationAsVec4().distanceTo3(origin.getLocationAsVec4());
				break;
			}
		}

		return Double.parseDouble(df.format(SystemSettings.convertMeasurement(result, true)));
	}

	public void setDistanceFromOrigin(double distanceFromOrigin)
	{
	}

	public Color getColour()
	{
		return colour;
	}

	public void setColour(Color colour)
	{
		this.historySnapshot();

		this.colour = colour;

		if (this.getNotifySelectedPeers())
		{
			for (DataObject object : selectedObjects)
			{
				if (!object.equals(this) && object instanceof BulletObject)
				{
					((BulletObject) object).setColour(colour);
				}
			}
		}

		this.firePropertyChanged();
	}

	public double getLength()
	{
		// Base units converted for display and rounded to four decimals.
		return Double.parseDouble(df.format(SystemSettings.convertMeasurement(length, true)));
	}

	public void setLength(double length)
	{
		this.historySnapshot();

		// The argument is in display units; it is converted to base units and rounded before
		// storing.
		this.length = Double.parseDouble(df.format(SystemSettings.convertMeasurement(length, false)));
		// The error angle is kept and the radius rescaled to the new length.
		calculateErrorRadius();

		this.updatePropertySheet();

		if (this.getNotifySelectedPeers())
		{
			for (DataObject object : selectedObjects)
			{
				if (!object.equals(this) && object instanceof BulletObject)
				{
					((BulletObject) object).setLength(length);
				}
			}
		}

		this.firePropertyChanged();
	}

	public double getWidth()
	{
		return width;
	}

	public void setWidth(double width)
	{
		this.historySnapshot();

		this.width = width;

		if (this.getNotifySelectedPeers())
		{
			for (DataObject object : selectedObjects)
			{
				if (!object.equals(this) && object instanceof BulletObject)
				{
					((BulletObject) object).setWidth(width);
				}
			}
		}

		this.firePropertyChanged();
	}

	/**
	 * 0.0174533 is π/180, so degrees become radians; angle 10 and length 1 give a radius of about
	 * 0.1763.
	 */
	private void calculateErrorRadius()
	{
		//work out the radius of this error angle, based on the current length
		errorRadius = Math.tan((errorAngle) * 0.0174533) * length;
	}

	/**
	 * 57.2958 is 180/π, so the result is in degrees; with length 0 and a positive radius atan
	 * gives 90, which setErrorRadius clamps to 70.
	 */
	private void calculateErrorAngle()
	{
		//work out the angle from the length and radius
		errorAngle = Math.atan(errorRadius / length) * 57.2958;
	}

	public double getErrorAngle()
	{
		return errorAngle;
	}

	/**
	 * Clamps to 0 to 70 degrees and rounds; an input of 85 becomes 70, giving a radius of about
	 * 2.7475 × length.
	 */
	public void setErrorAngle(double angle)
	{
		this.historySnapshot();

		//limit to 70 degrees
		if (angle > 70)
		{
			angle = 70;
		}

		//minimum of 0
		if (angle < 0)
		{
			angle = 0;
		}

		this.errorAngle = angle;
		errorAngle = Double.parseDouble(df.format(errorAngle));
		this.calculateErrorRadius();

		this.updatePropertySheet();

		if (this.getNotifySelectedPeers())
		{
			for (DataObject object : selectedObjects)
			{
				if (!object.equals(this) && object instanceof BulletObject)
				{
					((BulletObject) object).setErrorAngle(errorAngle);
				}
			}
		}

		this.firePropertyChanged();
	}

	public double getErrorRadius()
	{
		return errorRadius;
	}

	/**
	 * The angle is derived from the new radius, clamped, and the radius recomputed only when
	 * clamping occurred; with length 1 a radius of 5 gives 78.69°, clamped to 70 and a radius of
	 * about 2.7475.
	 */
	public void setErrorRadius(double radius)
	{
		this.historySnapshot();
		this.errorRadius = radius;

		//find the new angle for this new error radius
		this.calculateErrorAngle();

		//make sure mini/max are ok
		//limit to 70 degrees
		if (errorAngle > 70)
		{
			errorAngle = 70;
			this.calculateErrorRadius();
		}
		//minimum of 0
		if (errorAngle < 0)
		{
			errorAngle = 0;
			this.calculateErrorRadius();
		}

		errorRadius = Double.parseDouble(df.format(errorRadius));

		this.updatePropertySheet();

		if (this.getNotifySelectedPeers())
		{
			for (DataObject object : selectedObjects)
			{
				if (!object.equals(this) && object instanceof BulletObject)
				{
					((BulletObject) object).setErrorRadius(radius);
				}
			}
		}

		this.firePropertyChanged();
	}

	public Color getErrorColour()
	{
		return errorColour;
	}

	public void setErrorColour(Color colour)
	{
		this.historySnapshot();
		this.errorColour = colour;

		if (this.getNotifySelectedPeers())
		{
			for (DataObject object : selectedObjects)
			{
				if (!object.equals(this) && object instanceof BulletObject)
				{
					((BulletObject) object).setErrorColour(errorColour);
				}
			}
		}

		this.firePropertyChanged();
	}

	public double getOpacity()
	{
		return opacity;
	}

	/**
	 * Clamped to 0 to 100 percent.
	 */
	public void setOpacity(double opacity)
	{
		this.historySnapshot();

		//limit to %0 to %100
		if (opacity > 100)
		{
			opacity = 100;
		}

		//minimum of 0
		if (opacity < 0)
		{
			opacity = 0;
		}

		this.opacity = opacity;

		if (this.getNotifySelectedPeers())
		{
			for (DataObject object : selectedObjects)
			{
				if (!object.equals(this) && object instanceof BulletObject)
				{
					((BulletObject) object).setOpacity(opacity);
				}
			}
		}

		this.firePropertyChanged();
	}

	public double getOriginSize()
	{
		return originSize;
	}

	public void setOriginSize(double originSize)
	{
		this.historySnapshot();

		this.originSize = originSize;

		if (this.getNotifySelectedPeers())
		{
			for (DataObject object : selectedObjects)
			{
				if (!object.equals(this) && object instanceof BulletObject)
				{
					((BulletObject) object).setOriginSize(originSize);
				}
			}
		}

		this.firePropertyChanged();
	}

	/**
	 * Lookup by UUID in the static list; null when there is no match, such as after the compass
	 * was removed.
	 */
	public CompassObject getCompass()
	{
		for (CompassObject compassObject : compassList)
		{
			if (compassObject.getUUID() == compassUUID)
			{
				return compassObject;
			}
		}
		return null;
	}

	public void setCompass(CompassObject compass)
	{
		this.historySnapshot();

		// A null compass throws NullPointerException here, before anything changes.
		this.compassUUID = compass.getUUID();

		if (this.getNotifySelectedPeers())
		{
			for (DataObject object : selectedObjects)
			{
				if (!object.equals(this) && object instanceof BulletObject)
				{
					((BulletObject) object).setCompass(compass);
				}
			}
		}

		this.updatePropertySheet();
		this.firePropertyChanged();
	}

	public OriginObject getOrigin()
	{
		for (OriginObject originObject : originList)
		{
			if (originObject.getUUID() == originUUID)
			{
				return originObject;
			}
		}
		return null;
	}

	public void setOrigin(OriginObject origin)
	{
		this.historySnapshot();

		// A null origin throws NullPointerException here, before anything changes.
		this.originUUID = origin.getUUID();

		if (this.getNotifySelectedPeers())
		{
			for (DataObject object : selectedObjects)
			{
				if (!object.equals(this) && object instanceof BulletObject)
				{
					((BulletObject) object).setOrigin(origin);
				}
			}
		}

		this.updatePropertySheet();
		this.firePropertyChanged();
	}

	public double getDiameter()
	{
		// Same value as getLength: display units, rounded.
		return this.getLength();
	}

	/**
	 * Inner class so it can call populateBeanInfo on the owning bullet; properties fall into three
	 * translated categories and the two derived values are read-only.
	 */
	public class BulletBeanInfo extends BaseBeanInfo
	{

		public BulletBeanInfo()
		{
			super(BulletObject.class);
			BulletObject.this.populateBeanInfo(this);

			//general
			addProperty("colour")
				.setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "advanced"));
			addProperty("length")
				.setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "advanced"));
			addProperty("width")
				.setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "advanced"));
			addProperty("flipTrajectory")
				.setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "advanced"));
			addProperty("adjustEnd")
				.setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "advanced"));

			//error
			addProperty("errorAngle")
				.setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "error"));
			addProperty("errorRadius")
				.setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "error"));
			addProperty("originSize")
				.setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "error"));
			addProperty("errorColour")
				.setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "error"));
			addProperty("opacity")
				.setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "error"));

			//reference
			ExtendedPropertyDescriptor compassProperty = addProperty("compass");
			compassProperty.setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "reference"));
			compassProperty.setPropertyEditorClass(CompassObjectEditor.class);

			addProperty("angleFromCompass")
				.setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "reference"))
				.setReadOnly();

			ExtendedPropertyDescriptor originProperty = addProperty("origin");
			originProperty.setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "reference"));
			originProperty.setPropertyEditorClass(OriginObjectEditor.class);

			addProperty("distanceFromOrigin")
				.setCategory(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME, "reference"))
				.setReadOnly();
		}
	}

	/**
	 * Offers a snapshot of the compass list taken when the editor is built; getValue returns the
	 * selected CompassObject itself for setCompass.
	 */
	public static class CompassObjectEditor extends ComboBoxPropertyEditor
	{

		public CompassObjectEditor()
		{
			super();
			setAvailableValues(compassList.toArray(new CompassObject[0]));
		}

		@Override
		public Object getValue()
		{
			return ((JComboBox) editor).getSelectedItem();
		}
	}

	/**
	 * Same as CompassObjectEditor, but for the origin list and setOrigin.
	 */
	public static class OriginObjectEditor extends ComboBoxPropertyEditor
	{

		public OriginObjectEditor()
		{
			super();
			setAvailableValues(originList.toArray(new OriginObject[0]));
		}

		@Override
		public Object getValue()
		{
			return ((JComboBox) editor).getSelectedItem();
		}
	}

	@Override
	public DBNode toDBNode()
	{

		DBNode node = super.toDBNode();

		node.setTagID(getXMLTag());

		// The end point is saved separately; the start is saved by the superclass node.
		node.setProperty("eX", "" + endV.x);
		node.setProperty("eY", "" + endV.y);
		node.setProperty("eZ", "" + endV.z);

		node.setProperty("Colour", "" + colour.getRGB());
		// Length is saved in base units, not display units.
		node.setProperty("Length", "" + length);
		node.setProperty("Width", "" + width);
		node.setProperty("Flip", "" + flipTrajectory);

		node.setProperty("ErrorColour", "" + errorColour.getRGB());
		node.setProperty("ErrorAngle", "" + errorAngle);
		node.setProperty("ErrorRadius", "" + errorRadius);
		node.setProperty("Opacity", "" + opacity);
		node.setProperty("OriginSize", "" + originSize);

		// Compass and origin are saved only as UUIDs; 0 means none.
		node.setProperty("Compass", "" + compassUUID);
		node.setProperty("Origin", "" + originUUID);

		return node;
	}

	@Override
	public void fromDBNode(DBNode node)
	{
		super.fromDBNode(node);

		endV = new Vec4(Double.parseDouble(node.getProperty("eX")),
			Double.parseDouble(node.getProperty("eY")),
			Double.parseDouble(node.getProperty("eZ")));

		colour = new Color(Integer.parseInt(node.getProperty("Colour")));
		length = Double.parseDouble(node.getProperty("Length"));
		width = Double.parseDouble(node.getProperty("Width"));
		flipTrajectory = Boolean.parseBoolean(node.getProperty("Flip"));

		errorColour = new Color(Integer.parseInt(node.getProperty("ErrorColour")));
		errorAngle = Double.parseDouble(node.getProperty("ErrorAngle"));
		errorRadius = Double.parseDouble(node.getProperty("ErrorRadius"));
		opacity = Double.parseDouble(node.getProperty("Opacity"));
		originSize = Double.parseDouble(node.getProperty("OriginSize"));

		// Only UUIDs are restored; getCompass and getOrigin find the objects once the tracker
		// lists hold them.
		compassUUID = Integer.parseInt(node.getProperty("Compass"));
		originUUID = Integer.parseInt(node.getProperty("Origin"));

		// A loaded bullet is already complete, so placement listeners are detached and adding mode
		// ends as after a second click.
		RenderSettings.removeMouseListener(mouseAdapter);
		RenderSettings.removeMouseMotionListener(motionAdapter);
		LocationHelper.resetSearchMode();

		adding = false;

	}

}
