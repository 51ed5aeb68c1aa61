package fields

/** The visitor's details that an input card can fill in. */
enum class VisitorField {
    /** The name the operator sees for the visitor. */
    VisitorName,
}
