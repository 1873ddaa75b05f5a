package com.daldevex.sctps.utils;

import android.text.SpannableString;

public class JDSUReleaseVersion {
    public static final String version = "3.4.7";
    public static final String contentId = "Public";
    /**
     * Built once, when the class is first loaded.
     */
    public static final SpannableString copyright = new SpannableString(
            "Copyright \u00A9 2014. All Rights Reserved."); 
    
}
