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
	private BulletTool bulletTool;
	private CompassTool compassTool;
	private OriginTool originTool;

	@Override
	public void start(BundleContext context) throws Exception
	{
		if (SystemSettings.isProfessional())
		{

			//register "Bullet Line" menu items
			bulletTool = new BulletTool(context);
			bulletTool.open();

			//register "Compass" menu items
			compassTool = new CompassTool(context);
			compassTool.open();

			originTool = new OriginTool(context);
			originTool.open();
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		// All three tools are created together, and only for professional settings, so a non-null
		// bulletTool means compassTool and originTool were opened too.
		if (bulletTool != null)
		{
			bulletTool.close();
			compassTool.close();
			originTool.close();
		}
	}

}
