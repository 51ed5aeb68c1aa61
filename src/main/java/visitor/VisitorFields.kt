/*
 * Builds deferred tasks that hand a value to ZohoSalesIQ.Visitor when the task runs, not when it
 * is built.
 */
@file:JvmName("VisitorFields")

package visitor

import com.zoho.salesiqembed.ZohoSalesIQ
import fields.VisitorField

/** A task that stores [value] as the visitor's [field]; run it with runTask. */
fun updateVisitorField(field: VisitorField, value: String?): suspend () -> Unit = {
    when (field) {
        VisitorField.VisitorName -> ZohoSalesIQ.Visitor.setName(value)
    }
}
