package app.expandable;

/**
 * A View whose expanded state an ExpandableViewHelper keeps; implementing classes must be Views.
 */
public interface Expandable {
}
