/*
 * Supplies the resource bundle entries for origin objects: the parent's key/value pairs plus a
 * translated "size" label, built on the first call and cached statically.
 */
package com.belteza.bullet.origin;

import com.belteza.api.Language;
import com.belteza.api.data.DataObjectRB;

public class OriginObjectRB extends DataObjectRB {

	private static Object[][] results = null;

	protected Object[][] getContents() {

		if (results == null) {
			Object[][] dataArray = super.getContents();
			// One extra row is left for the "size" entry.
			results = new Object[dataArray.length + 1][2];

			for (int i = 0; i < dataArray.length; i++) {
				for (int j = 0; j < dataArray[i].length; j++) {
					results[i][j] = dataArray[i][j];
				}
			}

			results[dataArray.length][0] = "size";
			results[dataArray.length][1] = Language.getTranslatedText("Bullet", "size");
		}

		return results;
	}

}
