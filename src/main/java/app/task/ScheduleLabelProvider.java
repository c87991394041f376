/*
 * Supplies the schedule column of the task list. The text is the schedule's recurrence followed by
 * its description, capitalized. When task scheduling is not available, a scheduled task shows a
 * lock image and a tooltip that names the editions enabling the feature.
 */
package app.task;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.Edition;
import t3.utils.Feature;
import t3.utils.FeatureGate;
import t3.utils.TextUtils;

class ScheduleLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        Schedule schedule = ((Task) element).getSchedule();
        // An unscheduled task gets an empty string, which capitalize leaves empty.
        String text = schedule != null ? String.format("%s %s", schedule.getRecurrence(), schedule.getDescription()) : "";
        return StringUtils.capitalize(text);
    }

    @Override
    public Image getImage(Object element) {
        if (((Task) element).getSchedule() == null)
            return null;

        // Only scheduled tasks can show the lock; unscheduled tasks have already returned null
        // with no image.
        if (!FeatureGate.hasFeature(Feature.TASK_SCHEDULING))
            return TaskListView.lockedFeatureImage;

        return null;
    }

    @Override
    public String getToolTipText(Object element) {
        if (((Task) element).getSchedule() == null)
            return null;

        // The tooltip joins the enabling editions' display strings and explains that the saved
        // schedule will not run but manual execution still works.
        if (!FeatureGate.hasFeature(Feature.TASK_SCHEDULING)) {
            return String.format("%s is only available in %s.\n\n" +
                    "The task will no longer run on the saved schedule. However, the task can still be executed manually.",
                    Feature.TASK_SCHEDULING.getFeature(),
                    TextUtils.join(Feature.TASK_SCHEDULING.getEnablingEditions(),
                            Edition::getFullAppDisplayString));
        }

        return null;
    }
}
