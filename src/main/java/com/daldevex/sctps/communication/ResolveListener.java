package com.daldevex.sctps.communication;

import javax.jmdns.ServiceEvent;

/**
 * ResolveListener
 */
public interface ResolveListener {
	/**
	 * Method is called whenever a Service is added.
	 */
	public void onServiceAdded(ServiceEvent serviceEvent);

	/**
	 * Method is called whenever a service is removed.
	 */
	public void onServiceRemoved(ServiceEvent serviceEvent);

	/**
	 * Method is called whenever a service is resolved.
	 */
	public void onServiceResolved(ServiceEvent serviceEvent, String address, int port);

	/**
	 * Method is called whenever a time out is reached
	 */
	public void onResolveTimeOut();
}
