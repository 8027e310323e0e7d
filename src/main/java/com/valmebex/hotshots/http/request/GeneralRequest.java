/*
 * Builds a form-encoded POST RestRequest to the URL held in the app's string resources, choosing
 * an action name from an integer request ID. A data object, when given, is flattened by reflection
 * into string fields that join the action entry in one map, and that map becomes the payload.
 * createRequest clears this instance's map and refills it on each call.
 */
package com.valmebex.hotshots.http.request;

import android.content.Context;

import com.valmebex.hotshots.R;
import com.valmebex.hotshots.http.RequestCreator;
import com.valmebex.hotshots.http.RestRequest;
import com.valmebex.hotshots.util.Utility;

import java.lang.reflect.Field;
import java.util.HashMap;

public class GeneralRequest implements RequestCreator
{
    private int                   requestID;
    private Context               context;
    private Object                dataForRequest;
    /**
     * Shared across calls: createRequest clears it and adds the action entry, and getData then
     * adds the data fields into the same map.
     */
    private HashMap<String, String> value_data = new HashMap<String, String>();
    private String                TAG          = getClass().getSimpleName();



    public GeneralRequest(int requestID, Object dataForRequest, Context context)
    {
        this.requestID = requestID;
        this.dataForRequest = dataForRequest;
        this.context = context;
    }


    /**
     * Walks the data object's class and then each superclass, reading every declared field,
     * private ones included through setAccessible. A name seen again in a superclass overwrites
     * the earlier entry. Only non-null values whose class is Long, Integer, Boolean or String go
     * into the map as text; other types are logged but not sent.
     */
    private HashMap<String, String> getData(Object dataForRequest)
    {
        Class<?> cls = dataForRequest.getClass();
        while (cls != null)
        {
            Field[] fields = cls.getDeclaredFields();
            for (int i = 0, length = fields.length; i < length; i++)
            {
                fields[i].setAccessible(true);
                try
                {
                    Object fieldValue = fields[i].get(dataForRequest);
                    if (fieldValue != null)
                    {

                        if (fieldValue.getClass().isPrimitive() || fieldValue.getClass() == Long.class || fieldValue.getClass() == String.class
                                || fieldValue.getClass() == Integer.class || fieldValue.getClass() == Boolean.class)
                        {
                            if (value_data.size() == 0)
                            {
                                value_data.put(fields[i].getName(), "");
                            }
                            else
                            {
                                value_data.put(fields[i].getName(), fieldValue.toString());
                            }
                        }
                        // Logs every non-null field, including those not put into the map.
                        Utility.logMessage(TAG, "Field Value: " + fields[i].getName() + " " + fieldValue.toString());

                    }
                }
                catch (IllegalAccessException e)
                {
                    Utility.logException(e, TAG);
                }
            }
            cls = cls.getSuperclass();
        }
        return value_data;
    }

    @Override
    public RestRequest createRequest()
    {
        RestRequest request = new RestRequest();
        request.setContext(context);
        // Clearing first removes entries left from any earlier createRequest call on this instance
        // before the new action is added.
        value_data.clear();

        request.setContentType("application/x-www-form-urlencoded");
        request.setTargetUrl(context.getString(R.string.url));
        request.setMethodType("POST");

        // Each listed ID adds one action entry. IDs 21 and 41 both give contactblocklist, and an
        // ID that is not listed leaves the map without an action.
        switch (requestID)
        {
        // register request
            case 11:
                value_data.put("action", "register");
                break;
            case 35:
                value_data.put("action", "downloadHotshotImage");
                break;
            case 12:
                value_data.put("action", "contactsync");
                break;
            case 21:
                value_data.put("action", "contactblocklist");
                break;
            case 22:
                value_data.put("action", "contactblock");
                break;
            case 40:
                value_data.put("action", "contactunblock");
                break;
            case 24:
                value_data.put("action", "contactblockuserlist");
                break;
            case 41:
                value_data.put("action", "contactblocklist");
                break;                
            case 19:
                value_data.put("action", "contact");
                break;
            case 13:
                value_data.put("action", "contactlist");
                break;
            case 14:
                value_data.put("action", "uploadhotshot");
                // ID 14 is the only case that overrides the form-encoded content type set above.
                request.setContentType("multipart/form-data");
                request.setContext(context);
                break;
            case 15:
                value_data.put("action", "updatemessage");
                break;
            case 16:
                value_data.put("action", "messagelist");
                break;
            case 32:
                value_data.put("action", "unreadmessagecount");
                break;
            case 17:
                value_data.put("action", "sendhotshot");
                break;
            case 23:
                value_data.put("action", "answer");
                break;
            case 27:
                value_data.put("action", "uploadmessagehotshot");
                break;
            case 29:
                value_data.put("action", "read");
                break;
            case 30:
                value_data.put("action", "unregister");
                break;

        }

        // With null data, setPayload is not called, so the action entry built above is not
        // attached to the request either.
        if (dataForRequest != null)
            request.setPayload(getData(dataForRequest));

        return request;
    }

}
