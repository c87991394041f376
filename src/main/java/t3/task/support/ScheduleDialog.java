/*
 * Builds a dialog that collects a recurrence, a start day and a time of day, and turns them into a
 * Schedule when OK is pressed. createDialogArea must run before okPressed, since okPressed reads
 * the widgets it creates, and getSchedule returns null until OK has been pressed. The start day is
 * either today in the settings' zone or the picked date, and the same zone goes into the Schedule.
 */
package t3.task.support;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.task.Schedule;
import app.task.ScheduleToggleWidgets;
import app.task.ScheduleWidgets;
import t3.utils.support.AppProperties;

/**
 * Asks when a task runs: how often, from now or from a day, and at what time, in the zone of the
 * settings.
 */
public class ScheduleDialog extends Dialog {
  /**
   * Only its recurrence is used, to preselect the combo; the start and time widgets are not filled
   * from it.
   */
  private final Schedule initial;
  private Schedule schedule;
  Combo recurrence;
  final ScheduleToggleWidgets start = new ScheduleToggleWidgets();
  final ScheduleWidgets time = new ScheduleWidgets();

  public ScheduleDialog(Shell parent, Schedule initial) {
    super(parent);
    this.initial = initial;
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText("Schedule");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    ((GridLayout) area.getLayout()).numColumns = 3;
    new Label(area, SWT.NONE).setText("Runs:");
    recurrence = new Combo(area, SWT.READ_ONLY);
    // Items are added in enum order, so a combo index equals the Recurrence ordinal, which
    // okPressed relies on.
    for (Schedule.Recurrence r : Schedule.Recurrence.values()) {
      recurrence.add(r.toString());
    }
    recurrence.select(initial == null ? Schedule.Recurrence.DAILY.ordinal() : initial.getRecurrence().ordinal());
    new Label(area, SWT.NONE);

    start.setStartNowButton(new Button(area, SWT.RADIO));
    start.getStartNowButton().setText("Starting today");
    start.setScheduleButton(new Button(area, SWT.RADIO));
    start.getScheduleButton().setText("Starting on");
    start.setStartDateTime(new DateTime(area, SWT.DATE | SWT.DROP_DOWN));
    start.getStartNowButton().setSelection(true);
    start.getStartNowButton().addListener(SWT.Selection, e -> start.updateEnabledState());
    start.getScheduleButton().addListener(SWT.Selection, e -> start.updateEnabledState());
    // Run once after building so the enabled state matches the preselected Starting today radio
    // before any click.
    start.updateEnabledState();

    time.setLabel(new Label(area, SWT.NONE));
    time.getLabel().setText("At:");
    time.setStartDate(new DateTime(area, SWT.TIME | SWT.SHORT));
    return area;
  }

  @Override
  protected void okPressed() {
    DateTime day = start.getStartDateTime();
    // SWT DateTime months count from 0, hence the +1: a picked January gives getMonth() 0 and
    // month 1.
    LocalDate first = start.getScheduleButton().getSelection() ? LocalDate.of(day.getYear(), day.getMonth() + 1, day.getDay()) : LocalDate.now(AppProperties.getInstance().getZoneId());
    // Seconds are not read; the picker is SWT.SHORT.
    LocalTime at = LocalTime.of(time.getStartDate().getHours(), time.getStartDate().getMinutes());
    schedule = new Schedule(Schedule.Recurrence.values()[recurrence.getSelectionIndex()], LocalDateTime.of(first, at), null,
        AppProperties.getInstance().getZoneId());
    super.okPressed();
  }

  public Schedule getSchedule() {
    return schedule;
  }
}
