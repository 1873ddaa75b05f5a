package com.daldevex.sctps.utils;

/**
 * The fields are public and not final, so any code can change them at runtime.
 */
public class KeyCodes {
	
	/**
	 * This class has definition for all the key codes which are 
	 * used by SCTPS to interact with the external device
	 */
	
	/** Key action types
	 * For Swipe Key Events
	 */
	public static int UP = 0   ;
	/**
	 * Action values; the key codes below are sent with DOWN.
	 */
	public static int DOWN  = 1;
		
	
	/*
	 * All the below key events have action as DOWN 
	 * and encoding as UTF-8
	 */	
	
	public static int KEY_ZERO = 65456;
	/**
	 * The digit codes are consecutive, so digit n is KEY_ZERO plus n.
	 */
	public static int KEY_ONE = 65457;
	public static int KEY_TWO = 65458;
	public static int KEY_THREE = 65459;
	public static int KEY_FOUR = 65460;
	public static int KEY_FIVE = 65461;
	public static int KEY_SIX = 65462;
	public static int KEY_SEVEN = 65463;
	public static int KEY_EIGHT = 65464;
	public static int KEY_NINE = 65465;
	
	/************************************/
	public static int KEY_OK = 65293;
	/**
	 * The codes in each group are fixed values shared with the device and must not be renumbered.
	 */
	public static int KEY_CANCEL = 65307;
	
	/************************************/
	public static int KEY_UP = 65362;
	/**
	 * The arrow keys are not in visual order: LEFT, UP, RIGHT, DOWN run from 65361 to 65364.
	 */
	public static int KEY_DOWN = 65364;
	public static int KEY_LEFT = 65361;
	public static int KEY_RIGHT = 65363;
	
	/************************************/
	public static int KEY_POWER = 00;
	/**
	 * KEY_POWER above is the octal literal 00, which is simply 0.
	 */
	public static int KEY_INFO = 65474;
	
	/************************************/
	public static int KEY_STAR = 65520;
	/**
	 * KEY_STAR and KEY_START are adjacent codes.
	 */
	public static int KEY_START = 65521;
	

}
