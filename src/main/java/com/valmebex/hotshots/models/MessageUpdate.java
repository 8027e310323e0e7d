/*
 * Plain data holder with a getter and a setter per field and no logic; implementing
 * java.lang.reflect.Type adds no methods to write, since that interface only declares a default
 * getTypeName.
 */
package com.valmebex.hotshots.models;

import java.lang.reflect.Type;

/**
 * Model class to represent the response after message is read
 */
public class MessageUpdate implements Type {
    private String read;
    private String sender_user_id;
    private String receiver_user_id;
    private String message_id;
    private String device_id;
    private boolean success_status;


    /**
     * getUserID and setUserID work on sender_user_id, not on receiver_user_id.
     */
    public String getUserID() {
        return sender_user_id;
    }

    public void setUserID(String sender_user_id) {
        this.sender_user_id = sender_user_id;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public String getReceiverID() {
        return receiver_user_id;
    }

    public void setReceiverID(String receiver_user_id) {
        this.receiver_user_id = receiver_user_id;
    }

    public String getMessageId() {
        return message_id;
    }

    public void setMessageId(String message_id) {
        this.message_id = message_id;
    }

    public String getDeviceId() {
        return device_id;
    }

    public void setDeviceId(String device_id) {
        this.device_id = device_id;
    }

    /**
     * Returns success_status, which is false until setMessageStatus is called.
     */
    public boolean getMessageStatus() {
        return success_status;
    }

    public void setMessageStatus(boolean success_status) {
        this.success_status = success_status;
    }
}
