package t3.model;

/**
 * What kind of item something in the program is.
 */
public interface ItemKind {
}
