package results

/** The outcome of a chat operation: the same as the modules' SalesIQResult. */
typealias SalesIQResult<T> = com.zoho.livechat.android.modules.common.result.SalesIQResult<T>
