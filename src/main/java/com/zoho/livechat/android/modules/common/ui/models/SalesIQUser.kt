/*
 * Carries a single unique visitor id; @Keep stops code shrinking from removing it.
 */
package com.zoho.livechat.android.modules.common.ui.models

import androidx.annotation.Keep
import core.AacEncoder

@Keep
class SalesIQUser(
    val uniqueVisitorId: String
) : AacEncoder()
