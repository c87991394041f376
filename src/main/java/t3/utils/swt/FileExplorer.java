/*
 * Builds a deferred action that opens the file's parent folder. The path is made absolute when the
 * action is built, not when it runs.
 */
package t3.utils.swt;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.program.Program;

/**
 * Opens the folder that holds a file in the desktop's file manager.
 */
public class FileExplorer {

  public static Runnable revealAction(Object file) {
    Path path = Paths.get(file.toString()).toAbsolutePath();
    return () -> Program.launch(path.getParent().toString());
  }
}
