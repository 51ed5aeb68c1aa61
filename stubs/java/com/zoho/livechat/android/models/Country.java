// Stand-in for the support-chat SDK, which isn't served: a country a phone card's number can be from.
package com.zoho.livechat.android.models;

/** A country by its ISO code, its name and its international dial code ("+44"). */
public class Country {
    private final String code;
    private final String name;
    private final String dialCode;

    public Country(String code, String name, String dialCode) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
    }

    /** The ISO 3166 two-letter code, upper case. */
    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dialCode;
    }
}
