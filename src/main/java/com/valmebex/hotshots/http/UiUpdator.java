package com.valmebex.hotshots.http;

import java.lang.reflect.Type;

/**
 * Callback for views that refresh after a service call ends.
 */
public interface UiUpdator
{
	//
	//  THIS VIEW INTERFACE ENSURES ONLY THAT UI VIEW SUBSCRIBERS *MUST* 
	//  IMPLEMENT A METHOD NAMED updateUI WITH THE INCOMING ARGUMENTS...
	//
	public abstract void updateUI(int requestCode, RestResponse.StatusCode status, int responseCode, Type response);
	
}
