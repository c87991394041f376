/*
 * Holds the start-now and schedule buttons, a start date picker, an optional end date picker and a
 * label, and keeps the two buttons mutually exclusive. updateEnabledState is meant to run after a
 * selection change: it clears the other button and enables the date pickers only when scheduling
 * is chosen.
 */
package app.task;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;

public class ScheduleToggleWidgets {

    Button startNowButton;
    Button scheduleButton;
    DateTime startDateTime;
    DateTime endDateTime;
    Label label;

    public void updateEnabledState() {
        // Start-now wins if both buttons are selected; if neither is selected, nothing changes.
        if (startNowButton.getSelection()) {
            scheduleButton.setSelection(false);
            startDateTime.setEnabled(false);
            // The end picker may be absent, so it is checked for null, while the start picker is
            // assumed to be set.
            if (null != endDateTime) {
                endDateTime.setEnabled(false);
            }
        } else if (scheduleButton.getSelection()) {
            startNowButton.setSelection(false);
            startDateTime.setEnabled(true);
            if (null != endDateTime) {
                endDateTime.setEnabled(true);
            }
        }
    }

    public Button getStartNowButton() {
        return startNowButton;
    }

    public void setStartNowButton(Button startNowButton) {
        this.startNowButton = startNowButton;
    }

    public Button getScheduleButton() {
        return scheduleButton;
    }

    public void setScheduleButton(Button scheduleButton) {
        this.scheduleButton = scheduleButton;
    }

    public DateTime getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(DateTime startDate) {
        this.startDateTime = startDate;
    }

    public DateTime getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(DateTime endDate) {
        this.endDateTime = endDate;
    }

    public Label getLabel() {
        return label;
    }

    public void setLabel(Label label) {
        this.label = label;
    }
}
