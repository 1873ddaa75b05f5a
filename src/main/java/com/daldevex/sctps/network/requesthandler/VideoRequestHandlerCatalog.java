/*
 * Looks up a single video or a playlist on a remote media library service and returns the reply as
 * a JSONObject. Each public lookup builds a seven-entry parameter map with getParamsValues, and
 * getJSONString posts it as a form-encoded body. The reply comes back either as a success envelope
 * wrapping the raw body or as one of ServerConstant's error envelopes, and the caller parses that
 * string. The HTTP client and its timeouts are built once per instance, and httpPost keeps the
 * most recent request for getHttpPost. Sending is skipped when the shared NetworkStateManager
 * reports no IP connectivity, and every call blocks on network I/O.
 */
package com.daldevex.sctps.network.requesthandler;

import android.util.Log;

import com.daldevex.sctps.utils.InternalSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoRequestHandlerCatalog {

	private HttpParams httpParameters;
	private DefaultHttpClient httpClient;
	private HttpPost httpPost;
	/**
	 * The initial values of these fields are overwritten in the constructor.
	 */
	private String mToken = "token";
    private String mMediaDelivery = "media_delivery";
    private final String TAG = "RequestHandler";
    private String mContentType = "content_type";
    private String mEncodingechnique = "encoding_technique";

	public HttpPost getHttpPost() {
		return httpPost;
	}

	public VideoRequestHandlerCatalog(String token) {
		this.httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, ServerConstant.TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParameters, ServerConstant.TIMEOUT_SOCKET);
		this.httpClient = new DefaultHttpClient(httpParameters);
		mToken = token;
        mMediaDelivery ="http";
        // Holds a whole header line, name included, because getJSONString compares it with
        // Header.toString().
        mContentType = "Content-Type: application/json;charset=UTF-8";
        mEncodingechnique = "UTF-8";

	}

	/**
	 * Errors come back as a parsed envelope whose result.status is error, so callers must check
	 * status; null is returned only when the string cannot be parsed.
	 */
	public JSONObject getVideoJSON(String paramsVideoID) {
        //Sample : http://api.brightcove.com/services/library?command=find_playlist_by_id&token=<yourToken>&playlist_id=37121966001&media_delivery=http&video_fields=id,name,length,FLVURL&playlist_fields=id,name,videoIds,videos&custom_fields=customMetaTag
		JSONObject mMcJsonResponse = null;
		String mMcRequestCommand = "find_video_by_id";
        // Order matters: getParamsValues maps these names by position to command, token, id,
        // delivery, video fields, playlist fields and custom fields.
        String mParamsRequestHeaderFields[] = {"command","token","video_id","media_delivery","video_fields","playlist_fields","custom_fields"};
        String mParamsVideoExtraFields = ""; //id,name,length,FLVURL
        String mParamsVideoPlaylistExtraFields = "";
        String mParamsCustomFields = "";
		try {
			String responseStr = getJSONString(getParamsValues(paramsVideoID, mMcRequestCommand, mParamsRequestHeaderFields, mParamsVideoExtraFields, mParamsVideoPlaylistExtraFields, mParamsCustomFields));
			Log.d("Response In JSON formate:", responseStr);
			mMcJsonResponse = new JSONObject(responseStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mMcJsonResponse;
	}

    public JSONObject getVideoPlaylistJSON(String paramstVideoPlaylistId) {
        //Sample : http://api.brightcove.com/services/library?command=find_playlist_by_id&token=<yourToken>&playlist_id=37121966001&media_delivery=http&video_fields=id,name,length,FLVURL&playlist_fields=id,name,videoIds,videos&custom_fields=customMetaTag
        JSONObject mMcJsonResponse = null;
        String mMcRequestCommand = "find_playlist_by_id";
        String mParamsRequestHeaderFields[] = {"command","token","playlist_id","media_delivery","video_fields","playlist_fields","custom_fields"};
        String mParamsVideoExtraFields = ""; //id,name,length,FLVURL
        String mParamsVideoPlaylistExtraFields = "";
        String mParamsCustomFields = "";
        try {
            // Unlike the single-video lookup, playlists request a fixed set of video fields.
            mParamsVideoExtraFields = "id,name,shortDescription,longDescription,creationDate,thumbnailURL,length,FLVURL";
            String responseStr = getJSONString(getParamsValues(paramstVideoPlaylistId, mMcRequestCommand, mParamsRequestHeaderFields, mParamsVideoExtraFields, mParamsVideoPlaylistExtraFields, mParamsCustomFields));
            Log.d("Response In JSON formate:", responseStr);
            mMcJsonResponse = new JSONObject(responseStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mMcJsonResponse;
    }


    /**
     * Empty strings are still sent as empty form values; the HashMap does not keep insertion
     * order, so the form fields go out in hash order.
     */
    private HashMap<String, String> getParamsValues(String params, String mcRequestCommand, String[] paramsRequestHeaderFields, String paramsVideoExtraFields, String paramsVideoPlaylistExtraFields, String paramsCustomFields){
        HashMap<String, String> requestParamskeyValues = new HashMap<>();
        requestParamskeyValues.put(paramsRequestHeaderFields[0], mcRequestCommand);
        requestParamskeyValues.put(paramsRequestHeaderFields[1], mToken);
        requestParamskeyValues.put(paramsRequestHeaderFields[2], params);
        requestParamskeyValues.put(paramsRequestHeaderFields[3], mMediaDelivery);
        requestParamskeyValues.put(paramsRequestHeaderFields[4], paramsVideoExtraFields);
        requestParamskeyValues.put(paramsRequestHeaderFields[5], paramsVideoPlaylistExtraFields);
        requestParamskeyValues.put(paramsRequestHeaderFields[6], paramsCustomFields);
        return requestParamskeyValues;
    }

	//-- get Response string in JSON format
	private String getJSONString(HashMap<String, String> paramsKeyValuePair) {
		String responseText = null;
		URL encodedWebServiceUrl = null;
		try {
			// get Server URL base on RequestMethod/ Calling Service.
            String urlWithParam = System.getProperty("sctps.video.url", ServerConstant.BASE_URL).trim();
            URL webServiceUrl = new URL(urlWithParam);
            URI uri = new URI(webServiceUrl.getProtocol(),
                    webServiceUrl.getUserInfo(), webServiceUrl.getHost(),
                    webServiceUrl.getPort(), webServiceUrl.getPath(),
                    webServiceUrl.getQuery(), webServiceUrl.getRef());
            encodedWebServiceUrl = uri.toURL();
		} catch (Exception e) {
			e.printStackTrace();
			return ServerConstant.SERVER_ERROR_JSON;
		}

		HttpResponse response;
		try {
			// Check for internet connection
			boolean isNetwrokConnected = InternalSettings.getNetworkStateManager().isIPConnected();
			if (isNetwrokConnected == false) {
				// if network not connected return with NETWROK_NOT_FOUND_ERROR.
				return ServerConstant.NETWROK_NOT_FOUND_ERROR_JSON;
			} else {
				// ---Prepare hhtp request and header---
				// forming HttpPost object to call web service
				httpPost = new HttpPost(encodedWebServiceUrl.toString());
				// registering request URL
				Log.d("Request URL:", encodedWebServiceUrl.toString());
				// create/add parameter list to submit
				if (paramsKeyValuePair != null) {
					httpPost.setEntity(new UrlEncodedFormEntity(getKeyValuePairToHttpParams(paramsKeyValuePair)));
				}
				// execute
				Log.d("Request start time", new Date().toString());
				response = httpClient.execute(httpPost);
				Header[] header = response.getHeaders("Content-Type");

				if (header.length > 0) {
					Log.d("Request Header:", header.toString());
					// With Apache headers, toString gives "name: value", so only an exact JSON
					// UTF-8 type passes. A non-200 status then returns an error, while 200 falls
					// through to the body-reading block below. Any other content type has its body
					// read and logged, and PAGE_NOT_FOUND is returned.
					if (header[0].toString().equals(mContentType)) {
						StatusLine status = response.getStatusLine();
						int statusCode = status.getStatusCode();
						// if status code is not 200, return with SERVER_ERROR.
						if (statusCode != HttpStatus.SC_OK) {
							return ServerConstant.SERVER_ERROR_JSON;
						}
					}else{
						// ---Prepare Response data store in a String---
						HttpEntity httpEntity = response.getEntity();
						InputStream is = httpEntity.getContent();

						BufferedReader reader = new BufferedReader(
								new InputStreamReader(is, mEncodingechnique), 8);
						StringBuilder sb = new StringBuilder();
						String line = null;

						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						is.close();
						String errorString = sb.toString();
						Log.d(TAG,errorString);
						return ServerConstant.PAGE_NOT_FOUND_ERROR_JSON;
					}
				} else {
					return ServerConstant.PAGE_NOT_FOUND_ERROR_JSON;
				}
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return ServerConstant.PAGE_NOT_FOUND_ERROR_JSON;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return ServerConstant.PAGE_NOT_FOUND_ERROR_JSON;
		} catch (IOException e) {
			e.printStackTrace();
			return ServerConstant.CONNECTION_TIMEOUT_ERROR_JSON;
		}catch (Exception e) {
			e.printStackTrace();
			return ServerConstant.UNKNOWN_ERROR_JSON;
		}

		// Reached only for a 200 reply with the exact JSON content type.
		try {
			HttpEntity httpEntity = response.getEntity();
			InputStream is = httpEntity.getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is, mEncodingechnique), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			responseText = sb.toString();
			// parsing fails here if the response is not a JSON object
			JSONObject jsonObj = new JSONObject();
			JSONObject jsonObjNested = new JSONObject();
			jsonObj.put("result", jsonObjNested);
			jsonObjNested.put("status", "success");
			jsonObjNested.put("data", new JSONObject(responseText));

			Log.d("Request complete time", new Date().toString());
			// The body text is inserted into the envelope unchanged; the objects built above only
			// serve as a check, and a failure lands in the catch as UNKNOWN_ERROR_JSON.
			return "{'result':{'data':" + responseText + ",'status':'success','message':'Data received.'}}";
		} catch (Exception e1) {
			return ServerConstant.UNKNOWN_ERROR_JSON;
		}
	}

    /**
     * Copies each map entry into a NameValuePair for UrlEncodedFormEntity, in the map's iteration
     * order.
     */
    private List<NameValuePair> getKeyValuePairToHttpParams(HashMap<String, String> keyValuePair) {
        List<NameValuePair> nameValuePair = null;
        if (keyValuePair != null) {
            // Add your data
            nameValuePair = new ArrayList<NameValuePair>(keyValuePair.size());

            for (String key : keyValuePair.keySet()) {
                String value = keyValuePair.get(key);
                nameValuePair.add(new BasicNameValuePair(key, value));
            }
        }
        // only the parameter names are logged, the values include the access token
        Log.d("Request data", keyValuePair.keySet().toString());
        return nameValuePair;
    }
}
