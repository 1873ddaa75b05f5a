package com.daldevex.sctps.schutils;

/**
  * Listener for getting response from server
  */
 public interface SchResponseListener {
     /**
      * This method will be called when client has received response from server.
      * This method is for request with parameter.
      * @param callerId the caller ID.
      * @param responseStr the response string.
      * @param object the request object.
      */
     void onResponseReceived(int callerId, String responseStr, Object object);
     /**
      * This method will be called when client has received response from server. 
      * This method is for request with no parameter.
      * @param callerId the caller ID.
      * @param responseStr the response string.
      */
     void onResponseReceived(int callerId, String responseStr);
     /**
      * This method will be called when client requesting information from server and 
      * timeout happen. This method is for requesting with parameter.
      * @param callerId the caller ID.
      * @param requestString the request string.
      * @param object the request object.
      */
     void onResponseTimeout(int callerId, String requestString, Object object);
     /**
      * This method will be called when client requesting information from server and 
      * timeout happen. This method is for requesting with no parameter.
      * @param callerId the caller ID.
      * @param requestString the request string.
      */
     void onResponseTimeout(int callerId, String requestString);
     
 }
