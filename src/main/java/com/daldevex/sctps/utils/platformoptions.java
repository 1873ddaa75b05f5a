/*
 * Assigns each option a bit position in the 10-byte option array indexed by
 * TpsOptionGenerator.setOptionBit; MAX_OPTION is 80, the array's total bit count.
 */
package com.daldevex.sctps.utils;

public enum platformoptions {

	/**
	 * Later constants can read earlier ones because those are constructed first: GUI_OPTION_BIT0
	 * and BIT1 are 41 and 42, and REMOTE_OPTION_BIT0 through BIT3 are 49 through 52.
	 */
	EXCLUSIVE_OPTION(0), BROWSER_OPTION(1), VOIP_OPTION(2), VOIP_MOS_OPTION(3), VOIP_SCCP_OPTION(
			4), VOIP_UNISTIM_OPTION(5), VIDEO_OPTION(6), VIDEO_MOS_OPTION(
			7), BONDED_ADSL_OPTION(8), BONDED_VDSL_OPTION(9), MODEM_META_OPTION(
			10), ADSL_OPTION(11), VDSL_OPTION(12), ETHERNET_OPTION(13), WIFI_OPTION(
			14), BLUETOOTH_OPTION(15), HPNA_OPTION(16), DISBLE_ANNEX_M_OPTION(
			17), NEED_SET_GUI_OPTION(40), GUI_OPTION_BIT0(
			NEED_SET_GUI_OPTION.getStatusCode() + 1), GUI_OPTION_BIT1(
			NEED_SET_GUI_OPTION.getStatusCode() + 2), NEED_SET_MOBILE_OPTION(48), REMOTE_OPTION_BIT0(
			NEED_SET_MOBILE_OPTION.getStatusCode() + 1), REMOTE_OPTION_BIT1(
			NEED_SET_MOBILE_OPTION.getStatusCode() + 2), REMOTE_OPTION_BIT2(
			NEED_SET_MOBILE_OPTION.getStatusCode() + 3), REMOTE_OPTION_BIT3(
			NEED_SET_MOBILE_OPTION.getStatusCode() + 4), MAX_OPTION(
			TpsOptionGenerator.OPTION_OPTIONS_USED_LENGTH * 8);

	private int statusCode;

	platformoptions(int code) {
		this.statusCode = code;
	}

	public int getStatusCode() {
		return this.statusCode;
	}
};
