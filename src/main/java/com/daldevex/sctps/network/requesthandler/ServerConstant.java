/*
 * Pairs numeric error codes with ready-made error envelopes and holds HTTP timeouts and the
 * service base URL for the request handler. The envelopes use single-quoted JSON, which org.json's
 * lenient parser accepts.
 */
package com.daldevex.sctps.network.requesthandler;

class ServerConstant {

	public final static int SERVER_ERROR = 0;
	/**
	 * Every error envelope has the same result object with null data, status error and a
	 * user-facing message, so callers can read every reply the same way.
	 */
	public final static String SERVER_ERROR_JSON = "{'result':{'data':null,'status':'error','message':'System error. Please try again later.'}}";

	public final static int NETWROK_NOT_FOUND_ERROR = 1;
	public final static String NETWROK_NOT_FOUND_ERROR_JSON = "{'result':{'data':null,'status':'error','message':'Network not found. Please check your network settings.'}}";

	public static final int PAGE_NOT_FOUND_ERROR = 2;
	public final static String PAGE_NOT_FOUND_ERROR_JSON = "{'result':{'data':null,'status':'error','message':'System error. Please try again later.'}}";

	public static final int INVALID_REQUEST_ERROR = 3;
	public final static String INVALID_REQUEST_ERROR_JSON = "{'result':{'data':null,'status':'error','message':'System error. Please try again later.'}}";

	public static final int UNKNOWN_ERROR = 4;
	public final static String UNKNOWN_ERROR_JSON = "{'result':{'data':null,'status':'error','message':'Unable to connect to server. Please try again later.'}}";

	public static final int CONNECTION_TIMEOUT_ERROR = 5;
	public final static String CONNECTION_TIMEOUT_ERROR_JSON = "{'result':{'data':null,'status':'error','message':'Connection time out. Please try after some time.'}}";

	public final static int TIMEOUT_CONNECTION = 120000;
	/**
	 * Connection timeout plus an eighth of it: 120000 + 15000 = 135000 ms.
	 */
	public final static int TIMEOUT_SOCKET = TIMEOUT_CONNECTION + (TIMEOUT_CONNECTION / 8);

	public final static String BASE_URL = "https://api.brightcove.com/services/library";
}
