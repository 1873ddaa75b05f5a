package com.daldevex.sctps.smartid;

import java.io.Serializable;

/**
 * <Holds the text, icon, id and enabled state of a grid item.> </br>
 */
public class GridItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String text;

	public int mEnabledImageId;

	public boolean mEnable;

	public int mId;

	public GridItem(String text,  int iconEnableID ,boolean enable ,int id) {
		this.text = text;
		this.mEnabledImageId = iconEnableID;
		this.mId = id;
		this.mEnable = enable;
	}

}
