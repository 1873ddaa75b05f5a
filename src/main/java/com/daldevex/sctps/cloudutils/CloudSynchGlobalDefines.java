package com.daldevex.sctps.cloudutils;

/**
 * <h1>CloudSynchGlobalDefines</h1>
 * <p>
 * Class holds global variable to be used by multiple files
 * </p>
 */
public class CloudSynchGlobalDefines {
	/**
	 * These URLs are mutable statics, not final, so any code can repoint them at runtime.
	 */
	public static String LICENSE_DB_URL = "https://license-store.example/";
	
	public static String AMAZON_DB_URL = "https://content-store.example/test/";
	/* Domain name And Item Name Attribute Key used to obtain the available free Key */
	public static final String DOMAIN_NAME_CLOUD_LICENSER = "optioning" ;
	public static final String ITEM_NAME_ATTRIBUTE_KEY = "tpsmobile" ;
}
