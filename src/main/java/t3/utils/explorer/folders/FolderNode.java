/*
 * Wraps a folder name so any tree or list displays it through toString.
 */
package t3.utils.explorer.folders;

/**
 * A folder that groups connections in the explorer.
 */
public class FolderNode {
  private final String name;

  public FolderNode(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
