/*
 * Exposes setSharingDetails to page JavaScript, forwarding the string to the MainActivity given at
 * construction.
 */
package com.quanetec.nadaapp;

import android.webkit.JavascriptInterface;

public class JavascriptBridge
	{
	MainActivity _activity;

	JavascriptBridge(MainActivity activity) 
		{
		_activity = activity;
    }
	
	@JavascriptInterface
	public void setSharingDetails(String sharingDetails)
		{
		_activity.setSharingDetails(sharingDetails);	
		}
	}
