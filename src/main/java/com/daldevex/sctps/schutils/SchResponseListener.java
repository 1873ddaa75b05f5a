package com.daldevex.sctps.schutils;

/**
  * Listener for getting response from server
  */
 public interface SchResponseListener {
     /**
      * This method will be called when client has received response from server.
      * This method is for request with parameter.
      * @param commandId the MCS command id.
      * @param responseStr the response string.
      * @param object the request object.
      */
     void onResponseReceived(int commandId, String responseStr, Object object);
     /**
      * This method will be called when client has received response from server. 
      * This method is for request with no parameter.
      * @param commandId the MCS command id.
      * @param responseStr the response string.
      */
     void onResponseReceived(int commandId, String responseStr);
     /**
      * This method will be called when client requesting information from server and 
      * timeout happen. This method is for requesting with parameter.
      * @param commandId the MCS command id.
      * @param requestString the request string.
      * @param object the request object.
      */
     void onResponseTimeout(int commandId, String requestString, Object object);
     /**
      * This method will be called when client requesting information from server and 
      * timeout happen. This method is for requesting with no parameter.
      * @param commandId the MCS command id.
      * @param requestString the request string.
      */
     void onResponseTimeout(int commandId, String requestString);
     
 }
