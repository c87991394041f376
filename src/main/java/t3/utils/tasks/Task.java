/*
 * Models one background operation and its sub-operations as a tree. A Builder collects the title,
 * steps and options, and start() attaches the task to its parent and to the manager. The work then
 * calls nextStep, status, log, done or fail, and each of these calls TaskManager.updated so
 * listeners can refresh. The state fields are volatile and the lists are copy-on-write, so one
 * thread can read and iterate while another writes.
 */
package t3.utils.tasks;

import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import t3.utils.docsview.MessageLevel;
import t3.utils.gui.icons.IconKeys;
import t3.utils.gui.icons.MenuIcons;
import t3.utils.operations.OperationOption;

/**
 * A background operation: its title, state, steps, status text and log, and the files it wrote.
 * The work that runs it reports through step, status, log, done and fail; each report tells the
 * TaskManager's listeners.
 */
public class Task {

  /**
   * Builds an operation; start() adds it to its manager, running.
   */
  public static class Builder {
    private final TaskManager manager;
    private final Task parent;
    private String title = "";
    private String description = "";
    private boolean cancellable;
    /**
     * The Task takes this list and the options set themselves, not copies of them.
     */
    private final List<TaskStep> steps = new CopyOnWriteArrayList<>();
    private final Set<OperationOption> options = EnumSet.noneOf(OperationOption.class);

    Builder(TaskManager manager, Task parent) {
      this.manager = manager;
      this.parent = parent;
    }

    public Builder title(String title) {
      this.title = title;
      return this;
    }

    public Builder description(String description) {
      this.description = description;
      return this;
    }

    public Builder option(OperationOption option) {
      options.add(option);
      return this;
    }

    /**
     * The steps the operation goes through, shown under it from the start.
     */
    public Builder steps(String... labels) {
      for (String label : labels) {
        steps.add(new TaskStep(label));
      }
      return this;
    }

    public Builder cancellable() {
      this.cancellable = true;
      return this;
    }

    /**
     * The order matters: the task joins its parent's children and becomes RUNNING before
     * manager.add tells listeners, so they see it placed and running. An empty description is not
     * logged.
     */
    public Task start() {
      Task task = new Task(this);
      if (parent != null) {
        parent.children.add(task);
      }
      task.state = TaskState.RUNNING;
      task.log(MessageLevel.NORMAL, description);
      manager.add(task);
      return task;
    }
  }

  public static class LogMessage {
    private final MessageLevel level;
    private final String text;

    LogMessage(MessageLevel level, String text) {
      this.level = level;
      this.text = text;
    }

    public MessageLevel getLevel() {
      return level;
    }

    public String getText() {
      return text;
    }
  }

  public static class Log {
    private final List<LogMessage> messages = new CopyOnWriteArrayList<>();

    public boolean isEmpty() {
      return messages.isEmpty();
    }

    public List<LogMessage> getMessages() {
      return messages;
    }
  }

  /**
   * A random value per task, so tasks with equal titles stay distinct; getId returns it as an
   * Object.
   */
  private final UUID id = UUID.randomUUID();
  private final TaskManager manager;
  private final Task parent;
  private final String title;
  private final boolean cancellable;
  private final Set<OperationOption> options;
  private final List<Task> children = new CopyOnWriteArrayList<>();
  private final List<TaskStep> steps;
  private final Log log = new Log();
  /**
   * These are volatile because they may be written on one thread and read on another.
   */
  private volatile TaskState state = TaskState.PENDING;
  private volatile TaskStep currentStep;
  private volatile String statusText;
  private volatile String summary;
  private volatile boolean cancelRequested;
  private volatile Path outputFile;
  private volatile Path logFile;

  private Task(Builder builder) {
    this.manager = builder.manager;
    this.parent = builder.parent;
    this.title = builder.title;
    this.cancellable = builder.cancellable;
    this.options = builder.options;
    this.steps = builder.steps;
    // The description also serves as the first status text.
    this.statusText = builder.description;
  }

  /**
   * @return a builder of an operation shown under this one
   */
  public Builder newChild() {
    // The child shares this task's manager, and its start() links it under this task.
    return new Builder(manager, this);
  }

  public Object getId() {
    return id;
  }

  public Task getParent() {
    return parent;
  }

  public List<Task> getChildren() {
    return children;
  }

  public TaskState getState() {
    return state;
  }

  public boolean isFinished() {
    return state == TaskState.DONE || state == TaskState.ERROR;
  }

  /**
   * Finished, and so are all operations under it.
   */
  public boolean isCompleted() {
    // Recursive. A task with no children only needs to be finished itself, because allMatch over
    // no elements is true.
    return isFinished() && children.stream().allMatch(Task::isCompleted);
  }

  public boolean isCancellable() {
    return cancellable;
  }

  void requestCancel() {
    // This only sets a flag; the work must poll isCancelRequested and end the task itself.
    cancelRequested = true;
  }

  public boolean isCancelRequested() {
    return cancelRequested;
  }

  public boolean appendsStatus() {
    return true;
  }

  /**
   * The current step's row shows the status text too.
   */
  public boolean appendsStepStatus() {
    return true;
  }

  public StyledString getLabel() {
    return new StyledString(title);
  }

  public Image getImage() {
    // PENDING and RUNNING both show the running icon.
    return MenuIcons.getImage(state == TaskState.DONE ? IconKeys.TaskDone : state == TaskState.ERROR ? IconKeys.TaskFailed : IconKeys.TaskRunning);
  }

  public List<TaskStep> getSteps() {
    return steps;
  }

  public TaskStep getCurrentStep() {
    return currentStep;
  }

  public TaskStep getLastStep() {
    // Null when no steps were declared.
    return steps.isEmpty() ? null : steps.get(steps.size() - 1);
  }

  public String getStatusText() {
    return statusText;
  }

  public String getSummary() {
    // Falls back to the status text until done() sets a summary.
    return summary != null ? summary : statusText;
  }

  public Path getOutputFile() {
    return outputFile;
  }

  public void setOutputFile(Path outputFile) {
    this.outputFile = outputFile;
  }

  public Path getLogFile() {
    return logFile;
  }

  public void setLogFile(Path logFile) {
    this.logFile = logFile;
  }

  public Log getLog() {
    return log;
  }

  private boolean logged(MessageLevel level) {
    return log.getMessages().stream().anyMatch(m -> m.getLevel() == level);
  }

  public boolean hasWarnings() {
    return logged(MessageLevel.WARNING);
  }

  public boolean hasErrors() {
    return logged(MessageLevel.ERROR);
  }

  public boolean hasFatalError() {
    return logged(MessageLevel.FATAL);
  }

  /**
   * @return the messages at the level or above, one per line
   */
  public String formatLog(MessageLevel level) {
    // Keeps each message whose level severity is at least the given level's severity; when nothing
    // matches, the result is an empty string.
    return log.getMessages().stream().filter(m -> m.getLevel().severity >= level.severity).map(LogMessage::getText)
        .collect(Collectors.joining("\n"));
  }

  public void log(MessageLevel level, String text) {
    // Null or empty text is dropped, so callers can pass an optional description or summary
    // without checking it.
    if (text != null && !text.isEmpty()) {
      log.getMessages().add(new LogMessage(level, text));
    }
  }

  /**
   * Moves to the next declared step, which is logged.
   */
  public void nextStep() {
    // Steps are found with indexOf, and TaskStep keeps Object's equals, so a step matches only
    // itself. Example with three steps: from no step it moves to step 0, then to 1 and 2. At the
    // last step, next is 3, and nothing changes and no update is sent.
    int next = currentStep == null ? 0 : steps.indexOf(currentStep) + 1;
    if (next < steps.size()) {
      currentStep = steps.get(next);
      log(MessageLevel.NORMAL, currentStep.getLabel().getString());
      manager.updated(this);
    }
  }

  public void status(String text) {
    statusText = text;
    manager.updated(this);
  }

  /**
   * Ends the operation done, with the summary shown for it.
   */
  public void done(String summary) {
    this.summary = summary;
    // With NO_DONE_MESSAGE_IN_DESCRIPTION the status keeps its last text. Otherwise done("3
    // files") shows "Done, 3 files" and done(null) shows "Done".
    if (!options.contains(OperationOption.NO_DONE_MESSAGE_IN_DESCRIPTION)) {
      statusText = summary == null ? "Done" : "Done, " + summary;
    }
    log(MessageLevel.NORMAL, summary);
    state = TaskState.DONE;
    manager.updated(this);
  }

  /**
   * Ends the operation failed: the message becomes its status and is logged with the reason.
   */
  public void fail(String message, Exception reason) {
    statusText = message;
    // Example: fail("Export failed", new IOException("disk full")) logs "Export failed: disk
    // full"; a null reason, or a reason with no message, logs only the message.
    log(MessageLevel.ERROR, reason == null || reason.getMessage() == null ? message : message + ": " + reason.getMessage());
    state = TaskState.ERROR;
    manager.updated(this);
  }
}
