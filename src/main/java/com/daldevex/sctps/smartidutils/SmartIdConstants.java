package com.daldevex.sctps.smartidutils;

import com.daldevex.sctps.R;

/**
 * SmartIdConstant class provides the all smart id constants
 */
public class SmartIdConstants {

	// list of locations
	public static final String[] LIST_OF_LOCATIONS = { "(none)", "Office",
			"Living Room", "Master Bedroom", "Bedroom 1", "Bedroom 2",
			"Bedroom 3", "Dining Room", "Kitchen", "Basement" };

	// list of equipment
	public static final String[] listOfEquipment = { "(none)", "RG", "STB/TV",
			"Computer", "Phone" };

	// list of icon equipment
	public static final int[] listOfEquipmentIcons = { R.drawable.smartid_300_600,
			R.drawable.router_128a, R.drawable.tv, R.drawable.computer_128,
			R.drawable.telephone_128, R.drawable.smartid_300_600 };
	
}
