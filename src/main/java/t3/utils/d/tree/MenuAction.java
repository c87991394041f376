/*
 * An immutable record of one context menu entry. ActionSelectionListener runs its runnable when
 * the entry's item is selected.
 */
package t3.utils.d.tree;

/**
 * A context menu entry: its text, what it does, and whether it can be chosen.
 */
class MenuAction {
    final String name;
    final Runnable runnable;
    final boolean enabled;

    MenuAction(final String name, final Runnable runnable, final boolean enabled) {
        this.name = name;
        this.runnable = runnable;
        this.enabled = enabled;
    }
}
