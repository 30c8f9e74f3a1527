/*
 * A location result that adds a nearby flag to LitchiLocInfo.
 */
package com.green.data;

public class SearchLocationInfo extends LitchiLocInfo {
	private static final long serialVersionUID = 109954853614514867L;
	public  boolean nearBy; // is nearby
	

}
