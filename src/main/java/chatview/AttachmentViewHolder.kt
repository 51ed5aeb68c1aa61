package chatview

/** The chat screen's holder of the attachment being sent. */
class AttachmentViewHolder
