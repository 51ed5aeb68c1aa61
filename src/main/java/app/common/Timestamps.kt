package app.common

import app.core.TimeUtil

/** The same as [TimeUtil.currentTime]. */
fun getTimestamp(): Long = TimeUtil.currentTime()
