/*
 * Appends one "size" row, labelled from the "Bullet" translations, to the inherited
 * resource-bundle table, building the merged table once and caching it in a static field.
 */
package com.belteza.bullet.compass;

import com.belteza.api.Language;
import com.belteza.api.data.DataObjectRB;

public class CompassObjectRB extends DataObjectRB {
	private static Object[][] results=null;
	protected Object[][] getContents() {
		if(results==null) {
			Object[][] data=super.getContents();
			results=new Object[data.length+1][2];
			for(int i=0;i<data.length;i++)
				for(int t=0;t<data[i].length;t++)
					results[i][t]=data[i][t];
			results[data.length][0]="size";
			results[data.length][1]=Language.getTranslatedText("Bullet", "size");
		}
		return results;
	}
}
