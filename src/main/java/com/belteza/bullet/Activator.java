package com.belteza.bullet;

import com.belteza.api.SystemSettings;
import com.belteza.bullet.bullet.BulletTool;
import com.belteza.bullet.compass.CompassTool;
import com.belteza.bullet.origin.OriginTool;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator
{

	public static final String LANGUAGE_FILE_NAME = "Bullet";
	private BulletTool bt;
	private CompassTool ct;
	private OriginTool ot;

	@Override
	public void start(BundleContext context) throws Exception
	{
		if (SystemSettings.isProfessional())
		{

			//register "Bullet Line" menu items
			bt = new BulletTool(context);
			bt.open();

			//register "Compass" menu items
			ct = new CompassTool(context);
			ct.open();

			ot = new OriginTool(context);
			ot.open();
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		// All three tools are created together, and only for professional settings, so a non-null
		// bt means ct and ot were opened too.
		if (bt != null)
		{
			bt.close();
			ct.close();
			ot.close();
		}
	}

}
