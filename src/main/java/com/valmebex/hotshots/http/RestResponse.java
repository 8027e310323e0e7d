package com.valmebex.hotshots.http;

import java.lang.reflect.Type;

/**
 * Result of a RestClient call: its status and the reply text, plus the Type that AsyncTaskExecutor
 * stores for parsing the reply. Gson also parses the register reply into it, which fills user_id.
 */
public class RestResponse implements Type
{
    public enum StatusCode
    {
        SUCCESS, FAILURE
    }

    private StatusCode statusCode;
    /**
     * Non-null by default, so getContent returns null only after setContent(null).
     */
    private String content = "";
    private Type output;
    /**
     * Has no setter. Gson fills it by field name, so it must match the reply's user_id key.
     */
    private String user_id;

    public StatusCode getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(StatusCode statusCode)
    {
        this.statusCode = statusCode;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public Type getOutput()
    {
        return output;
    }

    public void setOutput(Type output)
    {
        this.output = output;
    }

    /**
     * The user_id of the register reply.
     */
    public String getUserID()
    {
        return user_id;
    }

    @Override
    public String toString()
    {
        // Leaves out output and user_id.
        return "RestResponse [statusCode=" + statusCode + ", content=" + content + "]";
    }
}
