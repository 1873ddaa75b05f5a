/*
 * Holds a chapter title, its HTML body and a selection flag.
 */
package com.daldevex.sctps.bean;

public class ChapterBean {
	
	public String title;
	public boolean isSelected;
	public String html;
}
