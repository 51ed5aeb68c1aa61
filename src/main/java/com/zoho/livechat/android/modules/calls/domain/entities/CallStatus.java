/*
 * Immutable entity carrying one "status" string, mapped by Gson and kept intact through code
 * shrinking by @Keep.
 */
package com.zoho.livechat.android.modules.calls.domain.entities;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public final class CallStatus {
    @SerializedName("status")
    private final String status;

    public CallStatus(String status) {
        this.status = status;
    }

    public final String getStatus() {
        return this.status;
    }
}
