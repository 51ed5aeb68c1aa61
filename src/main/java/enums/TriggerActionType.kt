package enums

/** What a visitor did that may fire a chat trigger: the app's one list of such actions, [app.analytics.AnalyticsEventType]. */
typealias TriggerActionType = app.analytics.AnalyticsEventType
