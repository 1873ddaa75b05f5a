/*
 * Plain mutable holder of three public text fields, without behaviour.
 */
package com.daldevex.sctps.smartid;

public class SmartIDDynamicUIListData {

	public String letterClicked;
	public String batteryoutdatedText;
	public String ingressValue;
}
