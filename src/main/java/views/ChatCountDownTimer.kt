package views

/** The chat's countdown; the same thing as [CountdownTimer]. */
typealias ChatCountDownTimer = CountdownTimer
