/*
 * Adds fourteen bullet property keys to the inherited resource-bundle table, each paired with its
 * translated label from the "Bullet" language section. The merged table is built on the first
 * getContents call and cached in a static field that every instance shares.
 */
package com.belteza.bullet.bullet;

import com.belteza.api.Language;
import com.belteza.api.data.DataObjectRB;

public class BulletObjectRB extends DataObjectRB {
	/**
	 * Shared by all instances; once filled, later calls return this same array without asking
	 * Language for any text again.
	 */
	private static Object[][] results=null;
	protected Object[][] getContents() {
		if(results==null) {
			Object[][] data=super.getContents();
			// Sized for the parent rows plus the fourteen added rows, each a key/label pair. For
			// example, 10 parent rows give 24 rows, with the new keys at indexes 10 to 23.
			results=new Object[data.length+14][2];
			// The parent rows are copied first, so they keep their original indexes ahead of the
			// bullet keys.
			for(int i=0;i<data.length;i++)
				for(int t=0;t<data[i].length;t++)
					results[i][t]=data[i][t];
			results[data.length][0]="colour";
			results[data.length][1]=Language.getTranslatedText("Bullet", "colour");
			results[data.length+1][0]="length";
			results[data.length+1][1]=Language.getTranslatedText("Bullet", "length");
			results[data.length+2][0]="width";
			results[data.length+2][1]=Language.getTranslatedText("Bullet", "width");
			results[data.length+3][0]="flipTrajectory";
			results[data.length+3][1]=Language.getTranslatedText("Bullet", "flip");
			results[data.length+4][0]="adjustEnd";
			results[data.length+4][1]=Language.getTranslatedText("Bullet", "source");
			results[data.length+5][0]="errorAngle";
			results[data.length+5][1]=Language.getTranslatedText("Bullet", "angle");
			results[data.length+6][0]="errorRadius";
			results[data.length+6][1]=Language.getTranslatedText("Bullet", "radius");
			results[data.length+7][0]="originSize";
			results[data.length+7][1]=Language.getTranslatedText("Bullet", "origin_radius");
			// errorColour reuses the "colour" text, so it shows the same label as colour.
			results[data.length+8][0]="errorColour";
			results[data.length+8][1]=Language.getTranslatedText("Bullet", "colour");
			results[data.length+9][0]="opacity";
			results[data.length+9][1]=Language.getTranslatedText("Bullet", "opacity");
			results[data.length+10][0]="compass";
			results[data.length+10][1]=Language.getTranslatedText("Bullet", "compass");
			results[data.length+11][0]="angleFromCompass";
			results[data.length+11][1]=Language.getTranslatedText("Bullet", "compass_angle");
			results[data.length+12][0]="origin";
			results[data.length+12][1]=Language.getTranslatedText("Bullet", "origin");
			results[data.length+13][0]="distanceFromOrigin";
			results[data.length+13][1]=Language.getTranslatedText("Bullet", "origin_distance");
		}
		return results;
	}
}
