/*
 * Kept subclass of b_2 that declares no members of its own.
 */
package com.zoho.livechat.android.modules.common.ui.models;

import B6.b_2;

import androidx.annotation.Keep;

@Keep
public final class SalesIQGuestUser extends b_2 {
}
