package com.valmebex.hotshots.http;

import android.content.Context;

import com.valmebex.hotshots.util.Utility;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

//
// Used to interact with HTTP services. Can POST with files.
//
@SuppressWarnings("NonAsciiCharacters")
class RestClient
{
	/**
	 * Cached from the request on each streaming or multipart call; the multipart path hands it to
	 * UploadImage.
	 */
	private Context context = null;
	private final String TAG = getClass().getSimpleName();

	/**
	 * Selects what existsInHashMap compares: keys only, values only, or either one.
	 */
	private enum FieldToInterrogate
	{
		Key, Value, Both;
	}

	// Actions that are sent as a url-encoded stream instead of a multipart request
	//
	private final String[] fFilter = new String[] {"register", "contactsync", "uploadmessagehotshot", "contactsync", "read", 
			                                     "updatemessage", "answer", "contactblock", "contactblocklist", "contactblockuserlist", "contactunblock"};

	//
	//  GET RESPONSE FROM SERVER
	//
	public final RestResponse
	get (RestRequest request)
	{
		// Starts as FAILURE so any early exit or caught exception returns a failed response, not
		// an empty one.
		RestResponse response = new RestResponse();
		try
		{
			response.setStatusCode(RestResponse.StatusCode.FAILURE);
			// A null request or a blank target URL is logged and answered with the FAILURE
			// response.
			if ((request == null) || (request.getTargetUrl().trim().length() == 0))
				throw new Exception("RestClient RestRequest object is null in method RestResponse->get()");
			
				// GET goes through the same POST builder, so the request method is always POST
				// here.
				response = this.imageRequest(request);
		} 
		catch (Exception e)
		{
			Utility.logException(e, this.TAG);
		}
		return response;
	} // End get

	//
	//  CASE-SENSITIVE
	//
	@SuppressWarnings("unused")
	public static <T> boolean existsInArray (T[] array, T valueToFind)
	{
		// A null search value matches only a null element, which keeps equals from being called on
		// null.
		if (valueToFind == null)
		{
			for (T s : array)
			{
				if (s == null)
					return true; 
			}
		}
		else
		{
			for (T s : array)
			{
				if (valueToFind.equals(s))
					return true; 
			}
		}
		return false;
	}
	
	//
	//  CASE-INSENSITIVE
	//
	public static <T> boolean existsInArrayCI (T[] array, T valueToFind)
	{
		// Null is handled apart because the comparison below calls toString on the search value.
		if (valueToFind == null)
		{
			for (T s : array)
			{
				if (s == null)
					return true; 
			}
		}
		else
		{
			for (T s : array)
			{
				// Compares toString forms without case, so "Register" matches "register"; a null
				// element in the array throws here.
				if (valueToFind.toString().equalsIgnoreCase(s.toString()))
					return true; 
			}
		}
		return false;
	}	


	/**
	 * Entries are scanned one by one, so each call is linear in the map size.
	 */
	@SuppressWarnings({"EqualsBetweenInconvertibleTypes", "ObjectEquality"})
	public static <T> boolean
	existsInHashMap (HashMap<T,T> fHashmap, T valueToFind, FieldToInterrogate field)
	{
		// With a null search value, matching means finding a null key and/or a null value,
		// depending on field.
		if (valueToFind == null)
		{
			if (field == FieldToInterrogate.Key)
			{
				Iterator<Entry<T, T>> itr = fHashmap.entrySet().iterator();
				while (itr.hasNext())
				{
					// If any key IS null...
					//
					Entry<?, ?> entry = itr.next();
					if (entry.getKey() == null)
						return true;
				}
			}
			else if (field == FieldToInterrogate.Value)
			{
				Iterator<Entry<T, T>> itr = fHashmap.entrySet().iterator();
				while (itr.hasNext())
				{
					// If any value IS null...
					//
					Entry<?, ?> entry = itr.next();
					if (entry.getValue() == null)
						return true;
				}
			}
			else // is either key or value
			{
				Iterator<Entry<T, T>> itr = fHashmap.entrySet().iterator();
				while (itr.hasNext())
				{
					// If any key IS null or any value IS null...
					//
					Entry<?, ?> entry = itr.next();
					if ( ( entry.getKey() == null ) || ( entry.getValue() == null ) )
						return true;
				}
			}
		}
		else
		{
			if (field == FieldToInterrogate.Key)
			{
				Iterator<Entry<T, T>> itr = fHashmap.entrySet().iterator();
				while (itr.hasNext())
				{
					// Does any key EQUAL the object or is the object equal to any key...
					//
					Entry<?, ?> entry = itr.next();
					// Reference equality is tried first, then equals from the search value, so
					// null keys never throw.
					if ( ( entry.getKey() == valueToFind ) || ( valueToFind.equals(entry.getKey()) ) )
						return true;
				}
			}
			else if (field == FieldToInterrogate.Value)
			{
				Iterator<Entry<T, T>> itr = fHashmap.entrySet().iterator();
				while (itr.hasNext())
				{
					// Does any value EQUAL the object or is the object equal to any value...
					//
					Entry<?, ?> entry = itr.next();
					if ( ( entry.getValue() == valueToFind ) || ( valueToFind.equals(entry.getValue()) ) )
						return true;
				}
			}
			else // is either key or value
			{
				Iterator<Entry<T, T>> itr = fHashmap.entrySet().iterator();
				while (itr.hasNext())
				{
					// Does any key EQUAL the object or is the object equal to any key OR
					//    any value EQUAL the object or is the object equal to any value
					//
					Entry<?, ?> entry = itr.next();
					if ( ( entry.getKey() == valueToFind ) || ( valueToFind.equals(entry.getKey()) ) ||
							( entry.getValue() == valueToFind ) || ( valueToFind.equals(entry.getValue()) ) )
						return true;
				}
			}
		}
		return false;
	}

	//
	//  POST RESPONSE TO SERVER
	//
	@SuppressWarnings("UnnecessaryLocalVariable")
	public final RestResponse
	post (RestRequest request)
	{
		RestResponse response = new RestResponse();
		try
		{
			response.setStatusCode(RestResponse.StatusCode.FAILURE);
			
			// A null request or an empty payload returns FAILURE without opening a connection.
			if ( (request == null) || (request.getPayloadData().size() == 0) )
				return response;
			
			// Copy the posted data and check its action against the streaming filter
			//
			final HashMap<String,String> payload = new HashMap<>();
			// Works on a copy, so reading the action here leaves the caller's map untouched.
			payload.putAll(request.getPayloadData());
			Utility.logMessage(this.TAG, "Http action: " + payload.get("action"));

			// Actions in fFilter, matched without case, go as url-encoded text; every other action
			// goes through imageRequest.
			boolean blnSet = RestClient.existsInArrayCI(this.fFilter, payload.get("action"));
			if (!blnSet)
			{
				response = this.imageRequest(request);
			}
			else
			{
				response = this.streamingRequest(request);
			}
		}
		catch (Exception e)
		{
			Utility.logException(e, this.TAG);
		}
		return response;
	} // End post

	
	//
	//  CLEANLY DECODE RESPONSE FROM THE SERVER
	//
	private RestResponse streamingRequest (RestRequest restRequest)
	{
		HttpURLConnection request = null;
		// Collects the response body; readLine strips line breaks, so lines are joined with no
		// separator.
		@SuppressWarnings("SpellCheckingInspection")
		StringBuilder response = new StringBuilder();
		RestResponse restResponse = new RestResponse();
		restResponse.setStatusCode(RestResponse.StatusCode.FAILURE);

		try
		{
			// GET THE CONTEXT
			//
			this.context = restRequest.getContext();

			// GET THE DATA _ OPEN THE CONNECTION
			//
			String strPayload = RestClient.formatPostString(restRequest.getPayloadData());
			URL url = new URL(restRequest.getTargetUrl());
			request = (HttpURLConnection) url.openConnection();
			request.setUseCaches(false);
			request.setDoOutput(true);
			request.setDoInput(true);
			request.setRequestProperty("USER-AGENT", "valmebex/Android/Hotshots");
			request.setRequestProperty("charset", "utf-8");
			// A chunk length of 1 means the body is sent chunked with no Content-Length header.
			request.setChunkedStreamingMode(1);
			request.setRequestMethod("POST");
			// Connect and read timeouts are 120000 ms each, which is two minutes.
			request.setConnectTimeout(120000);
			request.setReadTimeout(120000);
			OutputStreamWriter dStream = new OutputStreamWriter(request.getOutputStream(), "utf-8");
			dStream.write(strPayload);
			dStream.flush();
			dStream.close();

			// VERIFY THE CONNECTION AND RESPONSE CODE
			int respCode = request.getResponseCode();
			Utility.logMessage(TAG, "URL POST Response code: " + respCode);

			// READ AND BUFFER IN THE RESPONSE
			BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream()));
			String s;
			// getInputStream throws on a 4xx or 5xx status, so an error body never reaches this
			// loop.
			while ((s = br.readLine()) != null)
			{
				response.append(s);
			}
			br.close();

			// Lastly update the return status code object and set the content with the response payload - success or fail
			//
			restResponse.setContent(response.toString());
			// Only a 200 status counts as success; any other code is kept as FAILURE.
			restResponse.setStatusCode((respCode == HttpURLConnection.HTTP_OK) ? RestResponse.StatusCode.SUCCESS : RestResponse.StatusCode.FAILURE);

		}
		catch (FileNotFoundException error)
		{
			Utility.logException(error, TAG);
			Utility.logMessage(this.TAG, error.getMessage());
		}
		catch (Exception e)
		{
			// Content is replaced with "Server Error" only when it is empty, so body text already
			// read is kept.
			if ( restResponse.getContent().length() <= 0 )
				restResponse.setContent("Server Error");
			Utility.logException(e, TAG);
		} finally
		{
			// Always disconnects, even after a failure, so the connection is not left open.
			if (request != null)
			{
				try
				{
					request.disconnect();
				} catch (Exception error2)
				{
					Utility.logException(error2, TAG);
				}
			}
		}

		Utility.logMessage(this.TAG, "Response: " + restResponse);

		return restResponse;
	}


	//
	//  CLEANLY DECODE RESPONSE FROM THE SERVER - IMAGES (files)
	//
	@SuppressWarnings({"HardCodedStringLiteral", "UnusedAssignment"})
	private RestResponse imageRequest (RestRequest restRequest)
	{
		// Upload buffer is at most 20 * 1024 = 20480 bytes and is smaller for smaller files.
		final int maxBufferSize = 20 * 1024;                 // 20k

		DataOutputStream stream = null;
		File originalImage = null;
		HttpURLConnection request = null;
		final String lineEnd = "\r\n";
		final String twoHyphens = "--";
		final String boundary = "AaB03x87yxdkjnxvi7";
		RestResponse restResponse = new RestResponse();
		StringBuilder response = new StringBuilder();

		try
		{
			// GET CONTEXT
			//
			this.context = restRequest.getContext();
			restResponse.setStatusCode(RestResponse.StatusCode.FAILURE);

			// OPEN A CONNECTION - PEPARE THE REQUEST AND RESPONSE
			//
			URL url = new URL(restRequest.getTargetUrl());
			request = (HttpURLConnection) url.openConnection();
			request.setUseCaches(false);
			request.setDoOutput(true);                                // Outstream
			request.setDoInput(true);                                // Instream
			request.setRequestProperty("USER-AGENT", "valmebex/Android/Hotshots");
			request.setRequestProperty("charset", "utf-8");
			request.setRequestMethod("POST");
			request.setConnectTimeout(120000);
			request.setReadTimeout(120000);

			// Only a request with a content type other than form-urlencoded opens the multipart
			// stream; a null type writes no body.
			if ( ( restRequest.getContentType() != null ) && ( !restRequest.getContentType().equals("application/x-www-form-urlencoded") ) )
			{
				request.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
				DataOutputStream outputStream = new DataOutputStream(request.getOutputStream());

				// Check the payload for the key "originalImageName" - this triggers the image upload
				//
				Iterator<String> nameIterator = restRequest.getPayloadData().keySet().iterator();
				while (nameIterator.hasNext())
				{
					String name = nameIterator.next();
					// The upload file path is built from originalImagePath + originalImageName +
					// originalImageSuffix; a missing entry throws on concat.
					if (name.equals("originalImageName"))
					{
						UploadImage uploadImage = new UploadImage(this.context);
						originalImage = uploadImage.execute( restRequest.getPayloadData().get("originalImagePath").concat( restRequest.getPayloadData().get("originalImageName") ).concat(restRequest.getPayloadData().get("originalImageSuffix") ) );
						Utility.logMessage(this.TAG, "RestClient - Image to Upload: " + originalImage);
					}
				}

				if (originalImage != null)
				{
					FileInputStream fileInputStream = new FileInputStream(originalImage);
					// Writes the file part first, with part boundary, headers, and a blank line
					// before the raw bytes.
					outputStream.writeBytes(twoHyphens + boundary + lineEnd);
					outputStream.writeBytes("Content-Disposition: form-data; name=\"files1\"; filename=\"" + originalImage.getName() + "\"" + lineEnd);
					outputStream.writeBytes("Content-Type:image/jpg" + lineEnd);
					outputStream.writeBytes(lineEnd);

					// read file and write it into form...
					int bytesRead;
					// Uses min(file length, 20480); a 5000-byte file gets a 5000-byte buffer. An empty
					// file still gets one byte, as read into no room returns 0 and never -1.
					byte[] buffer = new byte[Math.max(1, Math.min((int) originalImage.length(), maxBufferSize))];
					while ((bytesRead = fileInputStream.read(buffer)) != -1)
					{
						outputStream.write(buffer, 0, bytesRead);
					}
					fileInputStream.close();
					stream = outputStream;
				}
				else
				{
					stream = outputStream;
				}
			}

			// POPULATE THE PAYLOAD - THE FORM POST DATA
			//
			// The fields go into every multipart body, with or without the image part.
			if (stream != null)
			{
				Iterator<String> nameIterator = restRequest.getPayloadData().keySet().iterator();
				while (nameIterator.hasNext())
				{
					String name = nameIterator.next();
					// Each field opens with CRLF and a boundary line, which also ends the file
					// bytes before it; the closing boundary follows the last field.
					stream.writeBytes(lineEnd);
					stream.writeBytes(twoHyphens + boundary + lineEnd);
					stream.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + lineEnd);
					stream.writeBytes(lineEnd);
					stream.write(restRequest.getPayloadData().get(name).getBytes("UTF-8"));    // payload string, as the charset header says
				}
				stream.writeBytes(lineEnd + twoHyphens + boundary + twoHyphens + lineEnd);
				stream.flush();
			}

			// stream is set only on the multipart path, so it stays null for url-encoded requests.
			if (stream != null)
				stream.close();

			// CONNECT AND SET THE TOPIC/RESPONSE BODY
			//
			request.connect();

			// READ AND BUFFER IN THE RESPONSE
			//
			String inputLine;
			// On a non-200 status the body comes from the error stream, since the input stream
			// throws there.
			final int respCode = request.getResponseCode();

			// GO GET SUCCESSFUL RESPONSE CODE RESPONSE
			//
			if (respCode == HttpURLConnection.HTTP_OK)
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream()));
				while ((inputLine = in.readLine()) != null)
				{
					response.append(inputLine);
				}
				in.close();

				// Lastly update the return status code object
				restResponse.setStatusCode(RestResponse.StatusCode.SUCCESS);

			}
			else
			{
				// GO GET THE ERROR RESPONSE
				//
				BufferedReader in = new BufferedReader(new InputStreamReader(request.getErrorStream()));
				while ((inputLine = in.readLine()) != null)
				{
					response.append(inputLine);
				}
				in.close();

				// Lastly update the return status code object
				restResponse.setStatusCode(RestResponse.StatusCode.FAILURE);
			}

			// Finally...set the content with the response payload - success or fail
			//
			restResponse.setContent(response.toString());

		}
		catch (Exception e)
		{
			// Any exception replaces whatever content was gathered with "Server Error".
			restResponse.setContent("Server Error");
			Utility.logException(e, TAG);
		} finally
		{
			if (request != null)
			{
				try
				{
					request.disconnect();
				} catch (Exception error2)
				{
					Utility.logException(error2, TAG);
				}
			}
		}
		Utility.logMessage(this.TAG, "Response: " + restResponse.getContent());
		return restResponse;
	} // End imageRequest

	
	//
	//  FORMAT THE STRING FOR POSTING
	//
	@SuppressWarnings({"HardCodedStringLiteral", "StringConcatenationInsideStringBufferAppend", "CharUsedInArithmeticContext"})
	private static String formatPostString (HashMap<String,String> params) throws UnsupportedEncodingException
	{
		boolean first = true;
		String T_TAG;
		StringBuilder result = new StringBuilder();

		final String REST_CLIENT_DEBUG_OUT = "RestClient HTTP POST String: ";
		// Keys matching these names without case, after trimming, are dropped from the encoded
		// string, and so is the empty key.
		final String[] reflectionGarbageFilter = new String[] { "", "CREATOR", "shadow$_monitor_", "shadow$_klass_" };

		T_TAG = RestClient.class.getSimpleName();

		try
		{
			for ( Entry<String,String> entry : params.entrySet() )
			{
				// An entry whose trimmed value is empty is skipped; a null key or value throws and
				// ends the loop early.
				if ( ( !existsInArrayCI( reflectionGarbageFilter, entry.getKey().trim() ) ) && ( !entry.getValue().trim().equals("") ) )
				{
					// Puts "&" only between pairs, giving e.g. "a=1&b=2".
					if (first)
					{
						first = false;
					}
					else
					{
						result.append("&");
					}
					// Keys and values are URL-encoded in UTF-8, so a space becomes "+".
					result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
					result.append("=");
					result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
			Utility.logMessage(T_TAG, REST_CLIENT_DEBUG_OUT + result.toString());
		} catch (Exception e)
		{
			// On error the pairs encoded so far are still returned.
			Utility.logException(e, T_TAG);
		}
		return result.toString();
	} // End formatPostString
	
} // End RestClient
