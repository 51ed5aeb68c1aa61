package app.views

import views.CountdownTimer

/** The countdown of chat [chatId]'s timer, ticking every [countDownInterval] ms for [millisInFuture] ms. */
class CallTimer(val chatId: String?, millisInFuture: Long, countDownInterval: Long) :
    CountdownTimer(millisInFuture, countDownInterval)
