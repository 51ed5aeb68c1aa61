package com.zoho.livechat.android.modules.calls.data.model;

import androidx.annotation.Keep;

import x4.c_2;

/**
 * Immutable. The status is fixed by the constructor and is null if null is passed.
 */
@Keep
public final class CheckStatusResponse {

    @c_2("status")
    private final String status;

    public CheckStatusResponse(String status) {
        this.status = status;
    }

    public final String getStatus() {
        return this.status;
    }
}
