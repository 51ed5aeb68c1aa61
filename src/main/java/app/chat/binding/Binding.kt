package app.chat.binding

/** A binding of providers to the context they provide for, e.g. [ContextBinding]. */
interface Binding
