/*
 * Carries one integer message id, read and written through a getter and setter pair.
 */
package com.valmebex.hotshots.http.models;

import java.lang.reflect.Type;

public class HotShotResponse implements Type
{

  
    private int message_id;


    public int getmessage_id()
    {
        return message_id;
    }

    public void setmessage_id(int message_id)
    {
        this.message_id = message_id;
    }


}
