package app.chat.binding

/** A binding of several providers at once, e.g. [MultiProviderBinding]. */
interface MultiBinding
