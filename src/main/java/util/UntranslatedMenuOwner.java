package util;

/**
 * Marks a menu owner whose menus the SDK leaves as they are.
 */
public interface UntranslatedMenuOwner {
}
