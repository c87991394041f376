/*
 * UI action that moves keyboard focus to the owning explorer view's tree viewer.
 */
package app.utils.explorer;

class FocusTreeAction extends t3.utils.ui.UiAction {

    final ExplorerView owner;

    FocusTreeAction(ExplorerView owner) {
        this.owner = owner;
    }

    @Override public void perform() {
        owner.viewer.setFocus();
    }
}
