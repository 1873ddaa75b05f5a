/*
 * Shared string keys, file suffixes, status codes and pixel sizes. The sizes are fractions of
 * BaseActivity.WIDTH_SCREEN or HEIGHT_SCREEN, cast to int, which truncates them.
 */
package com.daldevex.sctps.ui;

public class Constants {
	public static final String API_TOKEN = "YOUR_API_TOKEN";	
	public static final String ERROR   = "error";
	public static final String SUCCESS = "success";
	
	public static final String VIDEO_DIR = "videos/";
	public static final String THUMBNAIL_DIR = "thumbnail/";
	
	public static final String PNG = ".png";
	public static final String MP4 = ".mp4";
	
	// Screen Margin and Padding, scaled from the screen size
	
	// Medium padding for margin/padding for all child
	public final static int paddingSize = (int)(0.03*BaseActivity.WIDTH_SCREEN); 
	
	// Large padding
	public final static int paddingSizeLarge = (int)(0.06*BaseActivity.WIDTH_SCREEN);
	public final static int paddingSize_Small = (int)(0.015 * BaseActivity.WIDTH_SCREEN);
	public final static int paddingSize_Min =   (int)(0.0075 * BaseActivity.WIDTH_SCREEN);
	// Height/Width for main menu buttons
	public final static int mainMenuBtnHeight = (int)(BaseActivity.HEIGHT_SCREEN*0.18);
	public final static int mainMenuBtnWidth = (int)(0.38*BaseActivity.WIDTH_SCREEN);
	
	// Margin sizes
	public final static int marginSizeMedium = (int)(0.15*BaseActivity.WIDTH_SCREEN);
	public final static int marginSizeMini = (int)(0.02*BaseActivity.WIDTH_SCREEN);
	/**
	 * This uses integer division of the already truncated medium margin, so an odd value such as
	 * 161 gives 80.
	 */
	public final static int marginSizeSmall = marginSizeMedium / 2;
	public final static int marginSizeLarge = (int) (0.18 * BaseActivity.WIDTH_SCREEN);

	
	/**
	 * The three values are distinct integers, so they can be compared directly as connection
	 * states.
	 */
	public static final int WI_FI_ENABLE = 101;
	public static final int MOBILE_DATA_ENABLE = 102;
	public static final int NOT_CONNECTED_TO_INTERNET = 103;
	
	
	/**
	 * Tablet and phone variants take different fractions of the screen height; for example, at a
	 * height of 1920 they give 96 and 192.
	 */
	public static final int TABLET_BOTTON_BAR_HEIGHT = (int) (0.05 * BaseActivity.HEIGHT_SCREEN);
	public static final int PHONE_BOTTON_BAR_HEIGHT =  (int) (0.10 * BaseActivity.HEIGHT_SCREEN);
	
	public final static int TABLET_BOTTON_BAR__BUTTON_HEIGHT = (int) (0.043* BaseActivity.HEIGHT_SCREEN);
	public final static int PHONE_BOTTON_BAR__BUTTON_HEIGHT = (int) (0.075 * BaseActivity.HEIGHT_SCREEN);
	public final static int PHONE_VIDEO_DONE_BOTTON__WIDTH = (int) (0.07 * BaseActivity.HEIGHT_SCREEN);
	// Text sizes
	
	public final static int textSizeLarge = (int)(0.04*BaseActivity.HEIGHT_SCREEN);
	public final static int textSizeMedium = (int)(0.03*BaseActivity.HEIGHT_SCREEN);
	public final static int headingSize = (int)(0.025*BaseActivity.HEIGHT_SCREEN);
	public final static int headingSizeMini = (int)(0.0185* BaseActivity.HEIGHT_SCREEN);
	public final static int textSizeSmall = (int)(0.0175*BaseActivity.HEIGHT_SCREEN);
	
	/**
	 * Thumbnail width and height use the same height fraction, so thumbnails are square and match
	 * VIDEO_ROW_HEIGHT.
	 */
	public final static int THUMBNAIL_IMAGE_WIDTH =(int)( 0.12 * BaseActivity.HEIGHT_SCREEN);
	public final static int THUMBNAIL_IMAGE_HEIGHT = (int)( 0.12 * BaseActivity.HEIGHT_SCREEN);
	public final static int VIDEO_ROW_HEIGHT =(int) (0.12 * BaseActivity.HEIGHT_SCREEN);
	
}
