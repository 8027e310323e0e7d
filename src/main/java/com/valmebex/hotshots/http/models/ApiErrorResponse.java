package com.valmebex.hotshots.http.models;

import java.lang.reflect.Type;

/**
 * Refusal from the server, {"error_no":"N","message":"..."}; AppParser parses any reply holding
 * "error" into it.
 */
public class ApiErrorResponse implements Type
{

    /**
     * Field names match the reply's keys for Gson. error_no stays a String, as the server sends it
     * quoted.
     */
    private String error_no;

    private String message;


    public String getError_no()
    {
        return error_no;
    }

    public String getMessage()
    {
        return message;
    }

}
