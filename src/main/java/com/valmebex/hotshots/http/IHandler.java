package com.valmebex.hotshots.http;

import java.lang.reflect.Type;

/**
 * An interface which ensures we have the required 'hook' methods
 */
public interface IHandler {

    /**
     * Sends the request created by the given RequestCreator.
     */
    void sendRequest(UiUpdator updator, int httpRequestCode, final RequestCreator request,
            Type outputClass);

    /**
     * The activity/fragment implements this to handle an Http
     * request's response.
     * 
     * @param requestCode an int representing the particular request
     * @param statusCode - success or failure of request
     * @param responseCode the response code of the request
     * @param output the response received
     */
    void onResponse(int requestCode, RestResponse.StatusCode statusCode, int responseCode,
            RestResponse output);

}
