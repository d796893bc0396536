/*
 * Plays the host and the user for the tests. It holds one Felix framework for the whole run,
 * starts one professional Activator whose three tools are shared as static fields, and finds new
 * objects as new DataObject services. It also answers the name dialog from a second thread and
 * sends mouse and key events to the render view on the Swing event thread. startTools must run
 * before the static tools or the placing helpers are used.
 */
package com.belteza.bullet;

import static org.junit.jupiter.api.Assertions.fail;

import com.belteza.api.SystemSettings;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandler;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.ui.helpers.LocationHelper;
import com.belteza.bullet.bullet.BulletObject;
import com.belteza.bullet.bullet.BulletTool;
import com.belteza.bullet.compass.CompassTool;
import com.belteza.bullet.origin.OriginTool;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The host's part in the tests: one OSGi framework for the whole run, the tools started in it as Activator.start
 * starts them, and a user who answers the name dialog, moves and clicks the mouse in the 3D view and presses Escape.
 */
public class TestHost
{
	/**
	 * Made on first use and kept for the whole run.
	 */
	private static Felix framework;
	public static BulletTool bulletTool;
	public static CompassTool compassTool;
	public static OriginTool originTool;

	public static synchronized BundleContext context() throws Exception
	{
		if (framework == null)
		{
			// Storage goes in a new temporary directory and is cleaned on first init, so no bundle
			// state comes from an earlier run.
			framework = new Felix(Map.of("org.osgi.framework.storage", Files.createTempDirectory("felix").toString(),
				"org.osgi.framework.storage.clean", "onFirstInit"));
			framework.start();
		}
		return framework.getBundleContext();
	}

	/** The tools of one professional start of the plug-in, shared by the tests. */
	public static synchronized void startTools() throws Exception
	{
		// A null bulletTool means the plug-in has not started yet. The tools are then picked out
		// as the handler services that did not exist before this start.
		if (bulletTool == null)
		{
			BundleContext context = context();
			Set<Object> before = services(DataObjectHandlerInterface.class);
			SystemSettings.setProfessional(true);
			new Activator().start(context);
			for (Object tool : services(DataObjectHandlerInterface.class))
			{
				if (!before.contains(tool))
				{
					if (tool instanceof BulletTool) bulletTool = (BulletTool) tool;
					if (tool instanceof CompassTool) compassTool = (CompassTool) tool;
					if (tool instanceof OriginTool) originTool = (OriginTool) tool;
				}
			}
		}
	}

	public static Set<Object> services(Class<?> type) throws Exception
	{
		Set<Object> services = new HashSet<>();
		// A null filter matches every service of the type. The reference array is null when there
		// are none, hence the null check in the loop.
		ServiceReference<?>[] references = context().getServiceReferences(type.getName(), null);
		for (int i = 0; references != null && i < references.length; i++)
		{
			services.add(context().getService(references[i]));
		}
		return services;
	}

	/** The host's create action; the user types the name and presses OK, or presses Cancel when typed is null. */
	public static DataObject create(DataObjectHandler tool, Vec4 selectedPosition, String typed) throws Exception
	{
		// The new object is found as the DataObject service that wasn't registered before the
		// call. If nothing was created, as after Cancel, the result is null.
		Set<Object> before = services(DataObject.class);
		// The dialog is answered by a separate user thread while tool.create runs on this one, and
		// join waits for that answer.
		Thread user = new Thread(() -> answer(typed));
		user.start();
		tool.create(null, selectedPosition);
		user.join();
		Set<Object> created = services(DataObject.class);
		created.removeAll(before);
		return created.isEmpty() ? null : (DataObject) created.iterator().next();
	}

	private static void answer(String typed)
	{
		try
		{
			// Polls every 50 ms for up to ten seconds for a showing window that holds a
			// JOptionPane.
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50))
			{
				for (Window window : Window.getWindows())
				{
					JOptionPane pane = window.isShowing() ? find(window, JOptionPane.class, null) : null;
					if (pane != null)
					{
						// The text and the click are done on the Swing event thread.
						SwingUtilities.invokeAndWait(() -> {
							if (typed != null)
							{
								find(pane, JTextField.class, null).setText(typed);
							}
							find(pane, AbstractButton.class,
								UIManager.getString(typed == null ? "OptionPane.cancelButtonText" : "OptionPane.okButtonText"))
								.doClick();
						});
						return;
					}
				}
			}
		} catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		fail("no name dialog");
	}

	private static <T extends Component> T find(Container container, Class<T> type, String text)
	{
		for (Component component : container.getComponents())
		{
			// Searches depth-first and returns the first match. A text is compared only through an
			// AbstractButton cast, so it must be given only when the wanted type is a button.
			if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText())))
			{
				return type.cast(component);
			}
			T found = component instanceof Container ? find((Container) component, type, text) : null;
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/** The mouse over that scene point, then moved (or clicked with the left button) in the 3D view. */
	public static void mouse(int id, Vec4 at) throws Exception
	{
		// The scene point is set on LocationHelper first, because the event itself always carries
		// pixel (10, 10).
		LocationHelper.setCursorPosition(at);
		Component view = RenderSettings.getView();
		SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(),
			InputEvent.BUTTON1_DOWN_MASK, 10, 10, 1, false, MouseEvent.BUTTON1)));
	}

	/** A bullet created with the bullet tool and placed with two clicks, from start to end. */
	public static BulletObject placeBullet(String name, Vec4 start, Vec4 end) throws Exception
	{
		BulletObject bullet = (BulletObject) create(bulletTool, Vec4.ZERO, name);
		// The first click fixes the start. Moving to the end before the second click puts the end
		// there, and that click finishes placing.
		mouse(MouseEvent.MOUSE_CLICKED, start);
		mouse(MouseEvent.MOUSE_MOVED, end);
		mouse(MouseEvent.MOUSE_CLICKED, end);
		return bullet;
	}

	public static void pressEscape() throws Exception
	{
		Component view = RenderSettings.getView();
		// The key is sent through the focus manager on the event thread, as a real key press would
		// arrive.
		SwingUtilities.invokeAndWait(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchKeyEvent(
			new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE,
				KeyEvent.CHAR_UNDEFINED)));
	}
}
