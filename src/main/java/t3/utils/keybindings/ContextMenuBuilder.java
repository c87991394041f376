/*
 * Collects key actions fluently: bind(action).to(runnable) stores the runnable in an EnumMap that
 * MenuBinder reads later.
 */
package t3.utils.keybindings;

import java.util.EnumMap;
import java.util.Map;

/**
 * Collects what the actions' keys do in one control.
 */
public class ContextMenuBuilder {

  public class Binding {
    private final ActionIds action;

    Binding(ActionIds action) {
      this.action = action;
    }

    public void to(Runnable runnable) {
      // Binding the same action again replaces the earlier runnable.
      bindings.put(action, runnable);
    }
  }

  final Map<ActionIds, Runnable> bindings = new EnumMap<>(ActionIds.class);

  public Binding bind(ActionIds action) {
    return new Binding(action);
  }
}
