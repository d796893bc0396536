// Stand-in for the host program's SystemSettings (the host is not available): its edition and its length unit.
package com.belteza.api;

public class SystemSettings
{
	private static boolean professional = false;
	private static double displayUnitsPerMetre = 1;

	/** The edition check: false unless a test switches it with setProfessional. */
	public static boolean isProfessional()
	{
		return professional;
	}

	/** Host side, for tests only. */
	public static void setProfessional(boolean isProfessional)
	{
		professional = isProfessional;
	}

	/** Internal units (metres) to display units when toDisplay, back otherwise. */
	public static double convertMeasurement(double value, boolean toDisplay)
	{
		return toDisplay ? value * displayUnitsPerMetre : value / displayUnitsPerMetre;
	}

	/** Host side: the display unit, as a number of display units in a metre. */
	public static void setDisplayUnitsPerMetre(double factor)
	{
		displayUnitsPerMetre = factor;
	}
}
