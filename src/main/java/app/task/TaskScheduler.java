/*
 * Runs task schedules on a background thread and lets the user attach schedules to tasks. The
 * thread created by start wakes about once a minute, works out every whole minute that has passed
 * since the previous tick, and hands each one to the UI thread, where executeScheduledTicks runs
 * or reports the matching tasks. stop releases a semaphore that ends the loop. schedule checks
 * features and validation, opens a dialog that is prefilled when all tasks share one schedule, and
 * then saves a copy of the chosen schedule on each task.
 */
package app.task;

import java.time.Duration;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.dataman.gui.GuiManager;
import t3.task.support.ScheduleDialog;
import t3.utils.Feature;
import t3.utils.FeatureGate;
import t3.utils.NamedThread;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.operations.OperationOption;
import t3.utils.telemetry.AuthTelemetry;
import t3.utils.time.TimeUtils;

public class TaskScheduler {

    /**
     * A single shared scheduler; the constructor is private.
     */
    public static TaskScheduler INSTANCE = new TaskScheduler();

    private NamedThread thread;
    /**
     * Starts with no permits. stop adds one, and the loop's tryAcquire then returns true and the
     * loop exits.
     */
    private Semaphore stopSignal = new Semaphore(0);

    private TaskScheduler() {
    }

    public void start() {
        // A stop signal that came after an earlier loop had already ended is not meant for this one.
        stopSignal.drainPermits();
        thread = new NamedThread(this::run, "TaskScheduler");
        thread.start();
    }

    private void run() {
        Logger.debug("task scheduler starts");

        // Starting one minute before the current minute makes the first pass normally process just
        // the current minute.
        Instant lastTick = Instant.now().truncatedTo(ChronoUnit.MINUTES).minus(1, ChronoUnit.MINUTES);
        // A timeout of zero makes the first check run at once.
        long timeout = 0;

        try {
            while (!stopSignal.tryAcquire(timeout, TimeUnit.SECONDS)) {
                Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
                Instant minuteTick = now.truncatedTo(ChronoUnit.MINUTES);

                if (minuteTick.isBefore(lastTick)) {
                    // Clock moved backwards; check again in a minute.
                    timeout = 60;
                    continue;
                }

                // For example, lastTick 10:00 and minuteTick 10:03 give 3 ticks, for 10:01, 10:02
                // and 10:03; within the same minute the count is 0 and nothing runs.
                long missedTicks = Duration.between(lastTick, minuteTick).toMinutes();
                for (int i = 0; i < missedTicks; i++) {
                    // Only the final tick of a gap runs matching tasks; the earlier ones are
                    // reported as skipped.
                    boolean lastMissedTick = i + 1 == missedTicks;
                    Instant nextTickTime = lastTick.plus(i + 1, ChronoUnit.MINUTES);
                    try {
                        // syncExec blocks this thread until the UI thread has handled the tick, so
                        // ticks are processed one at a time and in order.
                        GuiManager.getShell().getDisplay().syncExec(() -> {
                            executeScheduledTicks(nextTickTime, lastMissedTick);
                        });
                    } catch (SWTException e) {
                        if (e.code == SWT.ERROR_WIDGET_DISPOSED || e.code == SWT.ERROR_DEVICE_DISPOSED) {
                            // Display disposed: stop the scheduler.
                            throw new InterruptedException(e.getMessage());
                        }
                        throw e;
                    }
                }

                lastTick = minuteTick;

                // Waits until the next minute boundary: at 10:03:25 the timeout is 35 seconds.
                timeout = 60 - Duration.between(lastTick, now).getSeconds();
            }
        } catch (InterruptedException e) {
        }

        Logger.debug("task scheduler stops");
    }

    public void stop() {
        stopSignal.release();
    }

    private void executeScheduledTicks(Instant time, boolean lastMissedTick) {
        // Without the scheduling feature, ticks pass with nothing run or reported.
        if (!FeatureGate.hasFeature(Feature.TASK_SCHEDULING)) {
            return;
        }

        for (Task t : TaskRepository.getInstance().getTasks()) {
            Schedule schedule = t.getSchedule();
            // A task runs only if it has a schedule, that schedule matches the tick time, its
            // schedule is enabled, and this is the last of the missed ticks.
            if (schedule != null && schedule.matches(time) && t.isScheduleEnabled() && lastMissedTick) {
                Logger.info("executing task {} at tick {} UTC matching schedule \"{}\"",
                        t.getName(), TimeUtils.format(time), schedule);
                try {
                    // asyncExec queues the run on the UI thread instead of running it inside the
                    // current tick's handling; true turns on telemetry measurement for the run.
                    GuiManager.getShell().getDisplay().asyncExec(() -> t.execute(true));
                } catch (SWTException e) {
                    if (e.code == SWT.ERROR_DEVICE_DISPOSED) {
                        // Display disposed.
                        return;
                    }
                    throw e;
                }
                AuthTelemetry.INSTANCE.logTaskExecuted(t.getKind(), true);
            } else if (schedule != null && schedule.matches(time) && t.isScheduleEnabled() && !lastMissedTick) {
                Logger.info("Skipped task execution {} at tick {} UTC matching schedule \"{}\"",
                        t.getName(), TimeUtils.format(time), schedule);
                ZonedDateTime zonedDateTime = TimeUtils.atZone(time, schedule.getZone());
                GuiManager.getInstance().getOperations().newOperation().title("Skipped execution")
                        .option(OperationOption.NO_DONE_MESSAGE_IN_DESCRIPTION)
                        .description(String.format("The task (%s) execution at %s is skipped", t.getName(), zonedDateTime)).start()
                        .fail(String.format("The task (%s) execution at %s is skipped", t.getName(), zonedDateTime),
                                new Exception("Nimbus Workbench unable to execute the task at " + zonedDateTime));
            }
        }
    }

    public void schedule(Task task, Shell shell) {
        schedule(Collections.singletonList(task), shell);
    }

    public void schedule(List<Task> tasks, Shell shell) {
        // Any failing check below ends the whole call with no task changed.
        if (!FeatureGate.checkFeature(shell, Feature.TASK_SCHEDULING)) {
            return;
        }

        if (tasks.isEmpty()) {
            return;
        }

        for (Task t : tasks) {
            // A single task that fails a feature check or the Pylo check stops scheduling for all
            // of the tasks.
            if (!t.checkRequiredFeatures()) {
                return;
            }

            if (t.requiresPylo() && !FeatureGate.checkFeature(shell, Feature.PYLO)) {
                return;
            }
        }

        List<String> taskDescriptions = new ArrayList<>();
        for (Task t : tasks) {
            List<String> errors = t.getValidationErrors();
            if (errors != null && !errors.isEmpty()) {
                Dialogs.showError(shell,
                        String.format("Task '%s' cannot be scheduled", t.getName()),
                        String.join("\n\n", errors));
                return;
            }

            taskDescriptions.add(t.getKind().getDescription());
        }

        if (!taskDescriptions.isEmpty()) {
            AuthTelemetry.INSTANCE.logTaskSchedulerOpened(taskDescriptions);
        }

        // distinct merges equal schedules, so the dialog is prefilled only when every task has the
        // same schedule, or when none of them has one.
        List<Schedule> taskSchedules = tasks.stream().map(Task::getSchedule).distinct().toList();

        ScheduleDialog dialog = new ScheduleDialog(shell,
                taskSchedules.size() == 1 ? taskSchedules.get(0) : null);
        if (dialog.open() == Window.OK) {
            Schedule schedule = dialog.getSchedule();

            for (Task t : tasks) {
                // Tasks that already have a schedule skip the confirmation. A refusal ends the
                // loop, and tasks handled before it stay saved.
                if (t.getSchedule() == null) {
                    // Not scheduled yet: ask for confirmation first.
                    if (!t.confirmScheduling(shell)) {
                        return;
                    }
                }

                // Each task receives its own copy() of the chosen schedule rather than the
                // dialog's instance.
                t.setSchedule(schedule.copy());

                try {
                    TaskRepository.getInstance().save(t);
                    t.onScheduled(shell);
                } catch (Exception e) {
                    // A save failure is shown to the user, but the loop goes on with the remaining
                    // tasks.
                    Dialogs.showException(shell, "Failed to save task",
                            "The task was not saved.", e);
                }
            }

            if (!taskDescriptions.isEmpty()) {
                // Logged after the loop even if a save failed; it is not reached if a confirmation
                // was refused.
                AuthTelemetry.INSTANCE.logTaskScheduled(taskDescriptions, schedule.getType());
            }
        }
    }
}
