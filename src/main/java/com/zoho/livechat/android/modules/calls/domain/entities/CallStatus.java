package com.zoho.livechat.android.modules.calls.domain.entities;

import androidx.annotation.Keep;

import x4.c_2;

/**
 * Same single-field shape as CheckStatusResponse. The status never changes after construction.
 */
@Keep
public final class CallStatus {
    @c_2("status")
    private final String status;

    public CallStatus(String status) {
        this.status = status;
    }

    public final String getStatus() {
        return this.status;
    }
}
