/*
 * Drives saved tasks end to end against an in-memory Mongo server that holds two shop.customers
 * documents. It covers exporting now or saving as a task, the task list tree with its search and
 * kind filters, running with confirmation and validation, script tasks in the mongo shell, the
 * scheduling gate and dialog, schedule matching, persistence, and the ownership and target checks.
 * Each test gets a fresh main window and temp directory, while the server, the registered
 * connection and the repository and GUI singletons persist across tests. Dialogs are answered by
 * handlers registered with onShell before the call that opens them, and background work is awaited
 * with waitFor on the newest operation.
 */
package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static t3.testing.Ui.find;
import static t3.testing.Ui.onShell;
import static t3.testing.Ui.press;
import static t3.testing.Ui.waitFor;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.json.shell.ShellJsonParser;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.dataman.gui.GuiManager;
import t3.dataman.gui.TaskRunner;
import t3.dataman.gui.intellishell.script.model.IntelliShellScriptJob;
import t3.dataman.gui.intellishell.script.model.IntelliShellScriptUnit;
import t3.task.support.ScheduleDialog;
import t3.task.support.TaskKind;
import t3.utils.connection.data.registry.ConnectionEntry;
import t3.utils.connection.data.registry.ConnectionRegistry;
import t3.utils.docsview.MessageLevel;
import t3.utils.export.ExportJob;
import t3.utils.export.unit.ExportUnit;
import t3.utils.tasks.TaskState;

class SavedTasksTest
{
  /**
   * Display.getDefault creates the display on the thread that loads this class, so SWT treats that
   * thread as the UI thread for every widget call in these tests.
   */
  static final Display display = Display.getDefault();
  static MongoServer server;
  static ConnectionEntry entry;
  /**
   * A new temporary directory for each test, so export targets never collide between tests.
   */
  @TempDir
  Path dir;
  Shell shell;

  @BeforeAll
  static void startServer() throws Exception
    {
      // The in-memory server starts once for the class, and the URI is built from the address that
      // bind returns.
      server = new MongoServer(new MemoryBackend());
      InetSocketAddress address = server.bind();
      String uri = "mongodb://" + address.getHostString() + ":" + address.getPort();
      try (MongoClient client = MongoClients.create(uri))
        {
          // Two customers, with n set to 1 and 2; the export checks below count and format exactly
          // these.
          client.getDatabase("shop").getCollection("customers").insertMany(List.of(new Document("name", "Ann").append("n", 1), new Document("name", "Bo").append("n", 2)));
        }
      // Registered once in the shared registry so that export units can refer to it by its id
      // string.
      entry = new ConnectionEntry(UUID.randomUUID(), "Local", uri, false, true);
      ConnectionRegistry.getInstance().add(entry);
    }

  @AfterAll
  static void stopServer()
    {
      server.shutdown();
    }

  @BeforeEach
  void open()
    {
      // Each test opens a fresh main window, which close disposes again.
      shell = GuiManager.getInstance().open(display);
    }

  @AfterEach
  void close()
    {
      // Drains pending events first, so queued async work still finds its widgets before they are
      // disposed.
      while (display.readAndDispatch())
        {
          // runs what is still queued for this window
        }
      // The task window is its own shell and is disposed separately from the main one.
      GuiManager.getInstance().getTaskWindow().getShell().dispose();
      shell.dispose();
    }

  ExportUnit unit(String target, String format)
    {
      // Every unit exports shop.customers over the registered connection, and only the target path
      // and format vary.
      return new ExportUnit(entry.getId().toString(), "shop", "customers", target, format);
    }

  t3.utils.tasks.Task lastOperation()
    {
      // The newest operation is the last in the list; an empty list makes get(-1) throw
      // IndexOutOfBoundsException.
      List<t3.utils.tasks.Task> ops = GuiManager.getInstance().getOperations().getTasks();
      return ops.get(ops.size() - 1);
    }

  @Test
  void exportActionRunsNowOrSavesATask() throws Exception
    {
      Path target = dir.resolve("customers.json");
      // The handler fills in the target, picks Strict by its position in FORMATS and runs at once;
      // it is registered before exportCollection opens the dialog.
      onShell("Export shop.customers", d -> {
        find(d, Text.class).get(0).setText(target.toString());
        find(d, Combo.class).get(0).select(ExportUnit.FORMATS.indexOf("Strict"));
        press(d, "&Run now");
      });
      ExportTasks.exportCollection(shell, entry.getId(), "shop", "customers");
      // The export runs in the background, so the test polls until the newest operation reports
      // DONE.
      waitFor(() -> lastOperation().getState() == TaskState.DONE);
      t3.utils.tasks.Task export = lastOperation();
      assertEquals(target, export.getOutputFile());
      assertEquals(1, export.getSteps().size());
      // The count is two because startServer inserted exactly two customers.
      assertEquals("Done, 2 documents written", export.getStatusText());
      String text = Files.readString(target);
      // Strict output wraps numbers, so n = 2 appears as a $numberInt object.
      assertTrue(text.contains("\"n\" : { \"$numberInt\" : \"2\" }"), text);
      // Parsing the stripped text back must yield the same two documents.
      assertEquals(2, new ShellJsonParser().parseDocumentList(text.strip(), false).size());

      // In the second pass the format is left alone, and the export is saved as a named task
      // instead of run.
      onShell("Export shop.customers", d -> {
        find(d, Text.class).get(0).setText(target.toString());
        press(d, "&Save as task...");
      });
      onShell("Save export task", d -> {
        find(d, Text.class).get(0).setText("Nightly customers");
        press(d, "OK");
      });
      ExportTasks.exportCollection(shell, entry.getId(), "shop", "customers");
      // The task is looked up by name in the shared repository, and get throws if the save did not
      // happen.
      ExportTask saved = (ExportTask) TaskRepository.getInstance().getTasks().stream().filter(t -> t.getName().equals("Nightly customers")).findFirst().get();
      // The saved format is Shell, not the Strict chosen in the first pass, so the dialog did not
      // carry the earlier choice over.
      assertEquals("Shell", saved.getJob().getUnits().get(0).getFormat());
    }

  @Test
  void taskListShowsFiltersAndEditsTheTree() throws Exception
    {
      // A random eight-character tag keeps names unique, since the repository singleton still
      // holds tasks saved by other tests.
      String tag = UUID.randomUUID().toString().substring(0, 8);
      TaskFolder folder = new TaskFolder("Reports " + tag, false);
      TaskRepository.getInstance().save(folder);
      ExportTask nightly = ExportTask.create("Nightly " + tag, new ExportJob(List.of(unit(dir.resolve("r.json").toString(), "Shell"))));
      nightly.setParentId((UUID) folder.getId());
      // Daily from 09:30 in UTC with no end date; the list renders this as the text checked below.
      nightly.setSchedule(new Schedule(Schedule.Recurrence.DAILY, LocalDateTime.of(2026, 1, 2, 9, 30), null, ZoneId.of("UTC")));
      TaskRepository.getInstance().save(nightly);
      IntelliShellScriptTask cleanup = IntelliShellScriptTask.create("Cleanup " + tag, new IntelliShellScriptJob(List.of(new IntelliShellScriptUnit(entry.getId().toString(), "shop", "db.x.drop()"))));
      // Epoch zero gives cleanup a recorded last run, unlike nightly, which has none.
      cleanup.setLastRunTime(Instant.ofEpochMilli(0));
      TaskRepository.getInstance().save(cleanup);

      TaskListView list = GuiManager.getInstance().openTaskList();
      // The tree has a single root row that holds every task.
      TreeItem root = list.viewer.getTree().getItem(0);
      assertEquals("All tasks", root.getText(0));
      TreeItem reports = item(root.getItems(), folder);
      // Folders sort ahead of plain tasks at the same level.
      assertTrue(Arrays.asList(root.getItems()).indexOf(reports) < Arrays.asList(root.getItems()).indexOf(item(root.getItems(), cleanup)));
      TreeItem nightlyRow = item(reports.getItems(), nightly);
      assertEquals("Daily at 09:30 from 2026-01-02 (UTC)", nightlyRow.getText(1));
      // The schedule column shows the locked image, because scheduling is gated off here.
      assertSame(TaskListView.lockedFeatureImage, nightlyRow.getImage(1));
      assertTrue(new ScheduleLabelProvider().getToolTipText(nightly).startsWith("Task scheduling is only available in Nimbus Workbench Pro, Nimbus Workbench Enterprise."));
      // Column 2 shows the last run: Unknown when none was recorded, and a time for cleanup.
      assertEquals("Unknown", nightlyRow.getText(2));
      assertNotEquals("Unknown", item(root.getItems(), cleanup).getText(2));

      // The search keeps the folders on the way to a match.
      list.search.setText("nightly " + tag.toUpperCase());
      // Matching ignores case, so the upper-cased tag still finds nightly; expandAll creates the
      // nested rows so they can be read.
      list.viewer.expandAll();
      assertEquals(List.of("Reports " + tag), names(list.viewer.getTree().getItem(0).getItems()));
      assertEquals(List.of("Nightly " + tag), names(list.viewer.getTree().getItem(0).getItem(0).getItems()));
      list.search.setText(tag);
      // The kind filter is a plain field, so refresh is called to apply it, leaving only the
      // script task.
      list.kindFilter = EnumSet.of(TaskKind.INTELLISHELL_SCRIPT);
      list.viewer.refresh();
      assertEquals(List.of("Cleanup " + tag), names(list.viewer.getTree().getItem(0).getItems()));
      // Both filters are cleared so that the tree edits below see every task.
      list.kindFilter = null;
      list.search.setText("");

      // With the folder selected, newFolder creates the new folder inside it, as the parent check
      // confirms.
      list.viewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(folder));
      onShell("New folder", d -> {
        find(d, Text.class).get(0).setText("Monthly " + tag);
        press(d, "OK");
      });
      list.newFolder();
      Task monthly = TaskRepository.getInstance().getTasks().stream().filter(t -> t.getName().equals("Monthly " + tag)).findFirst().get();
      assertEquals(folder.getId(), monthly.getParentId());
      list.viewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(nightly));
      // Duplicating keeps the name and parent but gives the copy a new id; get(1) is taken to be
      // the copy in repository order.
      list.duplicate();
      List<Task> copies = TaskRepository.getInstance().getTasks().stream().filter(t -> t.getName().equals("Nightly " + tag)).collect(Collectors.toList());
      assertEquals(2, copies.size());
      assertEquals(folder.getId(), copies.get(1).getParentId());
      assertNotEquals(copies.get(0).getId(), copies.get(1).getId());
    }

  /**
   * Finds the row bound to the task by calling equals on the row's data; get throws if no row
   * matches.
   */
  static TreeItem item(TreeItem[] items, Task task)
    {
      return Arrays.stream(items).filter(i -> task.equals(i.getData())).findFirst().get();
    }

  /**
   * Forwards to JUnit, whose assertNotEquals is not statically imported in this file.
   */
  static void assertNotEquals(Object a, Object b)
    {
      org.junit.jupiter.api.Assertions.assertNotEquals(a, b);
    }

  static List<String> names(TreeItem[] items)
    {
      // Returns the first-column text of each row, in tree order.
      return Arrays.stream(items).map(i -> i.getText(0)).collect(Collectors.toList());
    }

  @Test
  void runningAsksFirstRecordsTheRunAndRefusesInvalidTasks() throws Exception
    {
      // A Canonical export into a fresh file in the temp directory.
      ExportTask task = ExportTask.create("Run me", new ExportJob(List.of(unit(dir.resolve("run.json").toString(), "Canonical"))));
      TaskRepository.getInstance().save(task);
      List<Object> started = new ArrayList<>();
      // Answers Yes to the confirmation that run shows before it starts anything.
      onShell("Run task", d -> press(d, "&Yes"));
      // run passes the task to the callback once it starts, and records the run time.
      task.run(started::add);
      assertEquals(List.of(task), started);
      assertNotNull(task.getLastRunTime());
      // Both the file and the DONE state are awaited before the file is read.
      waitFor(() -> Files.exists(dir.resolve("run.json")) && lastOperation().getState() == TaskState.DONE);
      assertTrue(Files.readString(dir.resolve("run.json")).contains("\"n\" : 1"));

      // An empty target makes the task invalid before anything runs.
      ExportTask invalid = ExportTask.create("No target", new ExportJob(List.of(unit("", "Shell"))));
      List<String> error = new ArrayList<>();
      // Collects every label of the error dialog, then closes it.
      onShell("Task 'No target' cannot be run", d -> {
        find(d, Label.class).forEach(l -> error.add(l.getText()));
        d.close();
      });
      int before = GuiManager.getInstance().getOperations().getTasks().size();
      // Runs with no parent shell; the invalid task must add no operation and leave no last run
      // time.
      TaskRunner.getInstance().run(null, invalid);
      assertTrue(error.contains("The export of shop.customers has no target file."), error.toString());
      assertEquals(before, GuiManager.getInstance().getOperations().getTasks().size());
      assertNull(invalid.getLastRunTime());
    }

  @Test
  void scriptTasksRunEachUnitInTheMongoShell()
    {
      IntelliShellScriptTask ok = IntelliShellScriptTask.create("Script", new IntelliShellScriptJob(List.of(
          new IntelliShellScriptUnit(entry.getId().toString(), "shop", "print('one')"),
          new IntelliShellScriptUnit(entry.getId().toString(), "shop", "print('two')"))));
      // The description numbers units from 1 and prefixes each script with its database.
      assertEquals("IntelliShell Script\n\nUnit 1:\nDatabase shop: print('one')\nUnit 2:\nDatabase shop: print('two')", ok.getDescription());
      // execute returns before the job ends, so the test waits for the newest operation to finish.
      ok.execute(false);
      waitFor(() -> lastOperation().isFinished());
      assertSame(TaskState.DONE, lastOperation().getState());
      String log = lastOperation().formatLog(MessageLevel.NORMAL);
      // The log shows the connection URI and each script run after switching to its database with
      // getSiblingDB.
      assertTrue(log.contains("connecting to: " + entry.getUri()) && log.contains("db = db.getSiblingDB('shop');\nprint('one')") && log.contains("print('two')"), log);

      IntelliShellScriptTask failing = IntelliShellScriptTask.create("Failing", new IntelliShellScriptJob(List.of(
          new IntelliShellScriptUnit(entry.getId().toString(), "shop", "quit(3)"))));
      // quit(3) ends the shell with exit code 3, which puts the operation in ERROR and ends the
      // error log with that code.
      failing.execute(false);
      waitFor(() -> lastOperation().isFinished());
      assertSame(TaskState.ERROR, lastOperation().getState());
      assertTrue(lastOperation().formatLog(MessageLevel.ERROR).endsWith("Script failed: The mongo shell ended with exit code 3"));
    }

  @Test
  void schedulingStaysBehindTheGateAndTheDialogBuildsSchedules()
    {
      ExportTask task = ExportTask.create("Gated", new ExportJob(List.of(unit(dir.resolve("g.json").toString(), "Shell"))));
      List<String> locked = new ArrayList<>();
      // The gate shows an information dialog, whose labels are collected before it is closed.
      onShell("Task scheduling", d -> {
        find(d, Label.class).forEach(l -> locked.add(l.getText()));
        d.close();
      });
      TaskScheduler.INSTANCE.schedule(task, shell);
      assertTrue(locked.contains("Task scheduling is only available in Nimbus Workbench Pro, Nimbus Workbench Enterprise."), locked.toString());
      // A refused schedule request leaves the task without a schedule.
      assertNull(task.getSchedule());

      ScheduleDialog dialog = new ScheduleDialog(shell, null);
      // Without blocking on open, the test can drive the widgets while the dialog is up.
      dialog.setBlockOnOpen(false);
      dialog.open();
      // The combo lists recurrences in enum order, so the ordinal selects Weekly.
      find(dialog.getShell(), Combo.class).get(0).select(Schedule.Recurrence.WEEKLY.ordinal());
      Button startOn = find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().equals("Starting on")).findFirst().get();
      // In SWT, setSelection neither clears sibling radio buttons nor fires events, so Starting
      // today is cleared by hand and the Selection event is sent explicitly.
      find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().equals("Starting today")).findFirst().get().setSelection(false);
      startOn.setSelection(true);
      startOn.notifyListeners(SWT.Selection, new Event());
      org.eclipse.swt.widgets.DateTime day = find(dialog.getShell(), org.eclipse.swt.widgets.DateTime.class).get(0);
      // SWT months count from zero, so 2 means March, and that day is a Thursday, as the
      // description check expects.
      day.setDate(2027, 2, 4);
      find(dialog.getShell(), org.eclipse.swt.widgets.DateTime.class).get(1).setTime(7, 15, 0);
      press(dialog.getShell(), "OK");
      Schedule schedule = dialog.getSchedule();
      assertSame(Schedule.Recurrence.WEEKLY, schedule.getRecurrence());
      assertTrue(schedule.getDescription().startsWith("on Thursday at 07:15 from 2027-03-04"), schedule.getDescription());
    }

  @Test
  void schedulerRunsWhileTheProgramRuns() throws Exception
    {
      // The main program opens its own window, so the one from open is disposed first.
      shell.dispose();
      List<Boolean> running = new ArrayList<>();
      // Every 50 ms on the UI thread, looks for a live thread named TaskScheduler; tries passes
      // 100 on the 101st call, so after about five seconds at most the result is recorded and the
      // main window closed, letting run return.
      display.timerExec(50, new Runnable()
        {
          int tries;

          @Override
          public void run()
            {
              boolean alive = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("TaskScheduler") && t.isAlive());
              if (alive || ++tries > 100)
                {
                  running.add(alive);
                  GuiManager.getShell().close();
                }
              else
                {
                  display.timerExec(50, this);
                }
            }
        });
      // run is static and not public, so it is reached by reflection and invoked with a null
      // target; it stays in its event loop until the window closes.
      java.lang.reflect.Method run = t3.dataman.gui.NimbusWorkbench.class.getDeclaredMethod("run", Display.class);
      run.setAccessible(true);
      run.invoke(null, display);
      // Keeps the new main window so that close can dispose it after the test.
      shell = GuiManager.getShell();
      // Exactly one true entry: the timer finished once and found the scheduler alive.
      assertEquals(List.of(true), running);
      // The scheduler thread must stop once the program has ended.
      waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("TaskScheduler") && t.isAlive()));
    }

  @Test
  void schedulesMatchTheirMinutesInTheirZone()
    {
      ZoneId oslo = ZoneId.of("Europe/Oslo");
      Schedule daily = new Schedule(Schedule.Recurrence.DAILY, LocalDateTime.of(2026, 6, 1, 9, 30), LocalDate.of(2026, 6, 30), oslo);
      // In summer, 09:30 in Oslo is 07:30 UTC, so only that UTC time matches, and days before the
      // start or after the end date never match.
      assertTrue(daily.matches(Instant.parse("2026-06-10T07:30:00Z")));
      assertFalse(daily.matches(Instant.parse("2026-06-10T09:30:00Z")));
      assertFalse(daily.matches(Instant.parse("2026-05-31T07:30:00Z")));
      assertFalse(daily.matches(Instant.parse("2026-07-01T07:30:00Z")));
      // ONCE matches only the start minute itself.
      Schedule once = new Schedule(Schedule.Recurrence.ONCE, LocalDateTime.of(2026, 6, 1, 9, 30), null, ZoneId.of("UTC"));
      assertTrue(once.matches(Instant.parse("2026-06-01T09:30:00Z")));
      assertFalse(once.matches(Instant.parse("2026-06-02T09:30:00Z")));
      // Kolkata is UTC+5:30, so local minute 5 is UTC minute 35: 12:35Z is 18:05 there and
      // matches, while 12:05Z is 17:35 and does not.
      Schedule hourly = new Schedule(Schedule.Recurrence.HOURLY, LocalDateTime.of(2026, 6, 1, 9, 5), null, ZoneId.of("Asia/Kolkata"));
      assertTrue(hourly.matches(Instant.parse("2026-06-01T12:35:00Z")));
      assertFalse(hourly.matches(Instant.parse("2026-06-01T12:05:00Z")));
      // Starts at Monday midnight in Oslo, which is 22:00 UTC on the Sunday; one day later it is
      // Tuesday there, which fails.
      Schedule weekly = new Schedule(Schedule.Recurrence.WEEKLY, LocalDateTime.of(2026, 6, 1, 0, 0), null, oslo);
      assertTrue(weekly.matches(Instant.parse("2026-06-07T22:00:00Z")));
      assertFalse(weekly.matches(Instant.parse("2026-06-08T22:00:00Z")));
      // Monthly from the 31st at 08:00 matches a later 31st, but not the 28th as the last day of
      // February.
      Schedule monthly = new Schedule(Schedule.Recurrence.MONTHLY, LocalDateTime.of(2026, 1, 31, 8, 0), null, ZoneId.of("UTC"));
      assertTrue(monthly.matches(Instant.parse("2026-03-31T08:00:00Z")));
      assertFalse(monthly.matches(Instant.parse("2026-02-28T08:00:00Z")));
      // toMap and fromMap round-trip a copy without loss.
      assertEquals(monthly.toMap(), Schedule.fromMap(monthly.copy().toMap()).toMap());
    }

  @Test
  void tasksFoldersAndSchedulesSurviveARestartAndOldExportLayoutsLoad() throws Exception
    {
      Path file = dir.resolve("tasks.json");
      // A repository bound to its own file, separate from the shared singleton.
      TaskRepository repository = new TaskRepository(file);
      TaskFolder folder = new TaskFolder("F", false);
      repository.save(folder);
      ExportTask export = ExportTask.create("E", new ExportJob(List.of(unit("/tmp/e.json", "Legacy"))));
      export.setParentId((UUID) folder.getId());
      export.setSchedule(new Schedule(Schedule.Recurrence.HOURLY, LocalDateTime.of(2026, 1, 1, 0, 15), null, ZoneId.of("UTC")));
      repository.save(export);
      repository.save(IntelliShellScriptTask.create("S", new IntelliShellScriptJob(List.of(new IntelliShellScriptUnit("c", "db", "x")))));

      // A second repository on the same file stands in for a restart, and the tasks come back in
      // save order.
      List<Task> loaded = new TaskRepository(file).getTasks();
      assertEquals(List.of("F", "E", "S"), loaded.stream().map(Task::getName).collect(Collectors.toList()));
      assertTrue(loaded.get(0).isFolder());
      assertEquals(folder.getId(), loaded.get(1).getParentId());
      assertEquals(export.getSchedule().getDescription(), loaded.get(1).getSchedule().getDescription());
      // The Legacy format string is kept exactly as it was saved.
      assertEquals("Legacy", ((ExportTask) loaded.get(1)).getJob().getUnits().get(0).getFormat());
      assertEquals("x", ((IntelliShellScriptTask) loaded.get(2)).getJob().getUnits().get(0).getScript());

      // The older layout is the export job's own map, without a version.
      Map<String, Object> old = new ExportJob(List.of(unit("/tmp/old.json", "Strict"))).toMap();
      // Adding a name is enough for fromMap to read the older layout.
      old.put("name", "Old");
      ExportTask fromOld = ExportTask.fromMap(old);
      assertEquals("Old", fromOld.getName());
      assertEquals("/tmp/old.json", fromOld.getJob().getUnits().get(0).getTarget());
      // Writing the task back out adds the version key.
      assertTrue(fromOld.toMap().containsKey("version"));
    }

  @Test
  void onlyOwnedConnectionsAndValidTargetsPassTheChecks() throws Exception
    {
      // Same server, but registered with the last constructor flag false, and units on it fail the
      // ownership check below.
      ConnectionEntry shared = new ConnectionEntry(UUID.randomUUID(), "Shared", entry.getUri(), false, false);
      ConnectionRegistry.getInstance().add(shared);
      ExportTask own = ExportTask.create("Own", new ExportJob(List.of(unit(dir.resolve("a.json").toString(), "Shell"))));
      ExportTask foreign = ExportTask.create("Foreign", new ExportJob(List.of(new ExportUnit(shared.getId().toString(), "shop", "customers", dir.resolve("b.json").toString(), "Shell"))));
      ExportTask unknown = ExportTask.create("Unknown", new ExportJob(List.of(new ExportUnit(UUID.randomUUID().toString(), "shop", "c", "/no/such/dir/x.json", "Shell"))));
      assertTrue(own.usesOnlyOwnedConnections());
      assertFalse(foreign.usesOnlyOwnedConnections());
      // A connection id missing from the registry does not fail the ownership check.
      assertTrue(unknown.usesOnlyOwnedConnections());
      // Turning off checkSources in the job options skips the ownership check.
      foreign.getJob().getOptions().checkSources = false;
      assertTrue(foreign.usesOnlyOwnedConnections());
      assertTrue(own.hasValidTargets());
      // A target in a directory that does not exist fails hasValidTargets, so the task needs
      // review and is not valid.
      assertFalse(unknown.hasValidTargets());
      assertTrue(unknown.needsReview());
      assertFalse(unknown.isValid());
    }
}
