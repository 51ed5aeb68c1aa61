package formtypes

/** What a visitor's form is for: a chat, or a call. */
enum class FormType { Chat, Call }
