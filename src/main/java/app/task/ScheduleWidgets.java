/*
 * Holds start and end date pickers and a label behind plain getters and setters, with no logic of
 * its own.
 */
package app.task;

import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;

public class ScheduleWidgets {

    DateTime startDate;
    DateTime endDate;
    Label label;

    public DateTime getStartDate() {
        return startDate;
    }

    public void setStartDate(DateTime startDate) {
        this.startDate = startDate;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    public void setEndDate(DateTime endDate) {
        this.endDate = endDate;
    }

    public Label getLabel() {
        return label;
    }

    public void setLabel(Label label) {
        this.label = label;
    }
}
