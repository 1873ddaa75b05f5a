package com.daldevex.sctps.smartidgraphics;

import android.graphics.RectF;

/**
 * A tappable region of the drawn map: a SmartID node (its letter) or a path section ("" label,
 * with the index of its detail).
 */
public class SCHSmartIDsMapObject {
	/**
	 * In the map view's coordinates, which sit at the container's origin.
	 */
	public RectF nodeRect;
	public String nodeLabel;
	public int detailIndex;
}
