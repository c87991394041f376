/*
 * Lists the kinds of saved task as ItemKind values, each with a description for display.
 */
package t3.task.support;

import t3.model.ItemKind;

/**
 * The kinds of saved task.
 */
public enum TaskKind implements ItemKind {
  EXPORT("Export"),
  INTELLISHELL_SCRIPT("IntelliShell script");

  private final String description;

  TaskKind(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }
}
