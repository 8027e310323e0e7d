/*
 * Holds the settings of one HTTP call (target URL, content type, payload fields, headers and an
 * Android Context) for RestClient to read. Every field starts null and is filled only through its
 * setter, and getters hand back the stored references as they are.
 */
package com.valmebex.hotshots.http;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

//
//    REST OBJECT
//
public class RestRequest
{
	private Class<?> output;
	private String targetUrl;
	private String queryString;
	private Map<String, String> headers;
	/**
	 * In RestClient.imageRequest any non-null value other than application/x-www-form-urlencoded
	 * builds a multipart body; null sends no body there.
	 */
	private String contentType;
	private String charEncoding;
	private String methodType;
	/**
	 * RestClient.post returns failure when this map is empty, and its "action" entry picks
	 * url-encoded or multipart sending.
	 */
	private HashMap<String, String> payload_data;
	private Context context;


	/**
	 * Empties headers and payload in place, so setHeaders and setPayload must have run first, and
	 * the caller's own maps are emptied too; context is kept.
	 */
	public final void clear ()
	{
		this.targetUrl = null;
		this.queryString = null;
		this.headers.clear();
		this.contentType = null;
		this.charEncoding = null;
		this.output = null;
		this.methodType = null;
		this.payload_data.clear();
		return;
	}


	public final String getTargetUrl ()
	{
		return this.targetUrl;
	}

	public final void setTargetUrl (String rTargetUrl)
	{
		this.targetUrl = rTargetUrl;
	}


	public final String getQueryString ()
	{
		return this.queryString;
	}

	public final void setQueryString (String rQueryString)
	{
		this.queryString = rQueryString;
	}


	public final Map<String, String> getHeaders ()
	{
		return this.headers;
	}

	public final void setHeaders (Map<String, String> rHeaders)
	{
		this.headers = rHeaders;
	}


	public final String getContentType ()
	{
		return this.contentType;
	}

	public final void setContentType (String rContentType)
	{
		this.contentType = rContentType;
	}


	public final String getCharEncoding ()
	{
		return this.charEncoding;
	}

	public final void setCharEncoding (String rCharEncoding)
	{
		this.charEncoding = rCharEncoding;
	}

	public final void setPayload (HashMap<String, String> payload_data)
	{
		this.payload_data = payload_data;
	}

	public final HashMap<String, String> getPayloadData ()
	{
		return this.payload_data;
	}

	public final Class<?> getOutput ()
	{
		return this.output;
	}

	public final void setOutput (Class<?> rOutput)
	{
		this.output = rOutput;
	}


	public final String getMethodType ()
	{
		return this.methodType;
	}

	public final void setMethodType (String rMethodType)
	{
		this.methodType = rMethodType;
	}


	public final Context getContext ()
	{
		return context;
	}

	public final void setContext (Context context)
	{
		this.context = context;
	}

}
