package com.daldevex.sctps.ui;

import android.graphics.Bitmap;

/**
 * AccessoriesPListData class provides the structure of accessories class
 * used to add or create objects with name, cat, img path, part 
 * 
 * 
 */
public class AccessoriesPListData {

	/**
	 * Plain holder for one plist entry; every field may be null, and part is null when the plist
	 * gives none.
	 */
	private String mFileName;
	private String mImageDescription;
	private String mName;
	private String mCatalog;
	private String mPart;

	/**
	 * getFileName method gets file name
	 * @return mFileName String which contains file name
	 */
	public String getFileName() {
		return mFileName;
	}

	/**
	 * setFileName method sets fileName
	 * 
	 * @param imageLocation
	 *            String which contains file name
	 */
	public void setFileName(String imageLocation) {
		mFileName = imageLocation;
	}

	/**
	 * getImageDescription method gets image description
	 * @return mImageDescription String which contains image description
	 */
	public String getImageDescription() {
		return mImageDescription;
	}

	/**
	 * setImageDescription method sets imageDesc
	 * 
	 * @param imageDescription
	 *            String which contains image description
	 */
	public void setImageDescription(String imageDescription) {
		mImageDescription = imageDescription;
	}

	/**
	 * getName method gets name 
	 * @return mName String which contains name
	 */
	public String getName() {
		return mName;
	}

	/**
	 * setName method sets name
	 * 
	 * @param name
	 *            String which contains name
	 */
	public void setName(String name) {
		mName = name;
	}

	/**
	 * getCatalog method gets catName 
	 * @return mCatalog String which contains catalog number
	 */
	public String getCatalog() {
		return mCatalog;
	}

	/**
	 * setCatalog method sets catalog
	 * 
	 * @param catalog
	 *            String which contains catalog number
	 */
	public void setCatalog(String catalog) {
		mCatalog = catalog;
	}

	/**
	 * getPart method gets partNum 
	 * @return mPart String which contains part number
	 */
	public String getPart() {
		return mPart;
	}
	
	/**
	 * setPart method sets part number
	 * 
	 * @param part
	 *            String which contains part number
	 */
	public void setPart(String part) {
		mPart = part;
	}

	/**
	 * Set only when an image loaded; AccessoriesActivity drops entries without one, so shown items
	 * always carry a bitmap.
	 */
	private Bitmap imageBitmap;

	public Bitmap getImageBitmap() {
		return imageBitmap;
	}

	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
	}


}
