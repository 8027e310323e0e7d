package com.valmebex.hotshots.http.models;

import java.lang.reflect.Type;

/**
 * Reply to marking a message read; the caller only needs it to parse.
 */
public class MessageUpdateResponse implements Type
{

}
