package com.valmebex.hotshots.models;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Looks up the dialling prefix of a region, e.g. "+61" for "AU".
 */
public class GetCountryCode {

    /**
     * @return the prefix with its "+", or "" when the region is unknown
     */
    public String getCode(String regionIso) {
        // libphonenumber answers 0 for a region code it does not know, which maps to an empty
        // prefix.
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionIso);
        return (code == 0) ? "" : "+" + code;
    }
}
