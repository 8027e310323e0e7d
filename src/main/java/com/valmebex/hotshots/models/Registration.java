package com.valmebex.hotshots.models;

/**
 * Model class for the register request; GeneralRequest posts each field under its name.
 */
public class Registration {
    /**
     * The snake_case field names are the posted parameter names, so renaming a field changes what
     * the server receives.
     */
    private String name;
    private String email;
    private String mobile;
    private String device_id;
    private String device_type;

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Works on device_id, the push registration id.
     */
    public void setDeviceID(String device_id) {
        this.device_id = device_id;
    }

    public void setDeviceType(String device_type) {
        this.device_type = device_type;
    }
}
