/*
 * Drives a one-collection export from the collection's Export action. A dialog collects a target
 * file and a format. The choice becomes an ExportJob of one ExportUnit, and the target is checked
 * before anything else happens. A valid job then either runs at once through GuiManager or is
 * saved in TaskRepository as an ExportTask, under a name the user gives. The target check takes
 * any list of targets, and afterScheduling lists the targets of the given units.
 */
package app.task;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.dataman.gui.GuiManager;
import t3.utils.export.ExportJob;
import t3.utils.export.unit.ExportUnit;
import t3.utils.gui.dialogs.Dialogs;

/**
 * Exports: the Export action on a collection, and the checks on export targets.
 */
public class ExportTasks {

    /**
     * Asks for the target file and the dialect of a collection's export; then runs it now or saves
     * it as a task.
     */
    static class ExportDialog extends Dialog {
        /**
         * Custom button ids, which open() returns through buttonPressed; they start at CLIENT_ID
         * so they don't clash with JFace's own ids such as CANCEL_ID.
         */
        static final int RUN_NOW = IDialogConstants.CLIENT_ID;
        static final int SAVE = IDialogConstants.CLIENT_ID + 1;

        private final String title;
        Text target;
        Combo format;
        /**
         * Copied out of the widgets on every button press, because the widgets are disposed once
         * the dialog closes and open() has returned.
         */
        String chosenTarget;
        String chosenFormat;

        ExportDialog(Shell parent, String title) {
            super(parent);
            this.title = title;
        }

        @Override
        protected void configureShell(Shell shell) {
            super.configureShell(shell);
            shell.setText("Export " + title);
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite area = (Composite) super.createDialogArea(parent);
            ((org.eclipse.swt.layout.GridLayout) area.getLayout()).numColumns = 3;
            new Label(area, SWT.NONE).setText("Target file:");
            target = new Text(area, SWT.BORDER);
            target.setLayoutData(new GridData(320, SWT.DEFAULT));
            Button browse = new Button(area, SWT.PUSH);
            browse.setText("Browse...");
            // A cancelled save dialog returns null, which leaves the typed target as it was.
            browse.addListener(SWT.Selection, e -> {
                FileDialog files = new FileDialog(getShell(), SWT.SAVE);
                String file = files.open();
                if (file != null) {
                    target.setText(file);
                }
            });
            new Label(area, SWT.NONE).setText("Format:");
            format = new Combo(area, SWT.READ_ONLY);
            ExportUnit.FORMATS.forEach(format::add);
            format.select(0);
            return area;
        }

        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            createButton(parent, RUN_NOW, "&Run now", true);
            createButton(parent, SAVE, "&Save as task...", false);
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        }

        @Override
        protected void buttonPressed(int buttonId) {
            // Every button, Cancel included, records the fields and closes with its own id as the
            // return code; the caller decides what to do from that id.
            chosenTarget = target.getText().trim();
            chosenFormat = format.getText();
            setReturnCode(buttonId);
            close();
        }
    }

    /**
     * The Export action on a collection of a saved connection.
     */
    public static void exportCollection(Shell shell, Object connectionId, String database, String collection) {
        ExportDialog dialog = new ExportDialog(shell, database + "." + collection);
        int choice = dialog.open();
        // Cancel, or closing the window, returns CANCEL_ID; any id other than the two custom ones
        // ends the action with nothing run or saved.
        if (choice != ExportDialog.RUN_NOW && choice != ExportDialog.SAVE) {
            return;
        }
        // The saved connection is referred to by the string form of its id, and the single unit
        // covers just this collection.
        ExportJob job = new ExportJob(List.of(new ExportUnit(connectionId.toString(), database, collection, dialog.chosenTarget, dialog.chosenFormat)));
        // Both choices go through this check, so neither a run nor a saved task gets a target
        // whose folder is missing; an invalid target only shows the error, and the dialog is not
        // reopened.
        if (!areTargetsValid(List.of(dialog.chosenTarget))) {
            Dialogs.showError(shell, "Export", "The target file's folder must exist: " + dialog.chosenTarget);
        } else if (choice == ExportDialog.RUN_NOW) {
            GuiManager.getInstance().startJob(job, false);
        } else {
            // The suggested task name is the dialog's title with "Export " in front, such as
            // "Export shop.orders".
            InputDialog name = new InputDialog(shell, "Save export task", "Task name:", "Export " + database + "." + collection, null);
            if (name.open() == Dialog.OK) {
                try {
                    TaskRepository.getInstance().save(ExportTask.create(name.getValue(), job));
                } catch (IOException e) {
                    Dialogs.showException(shell, "Failed to save task", "The task was not saved.", e);
                }
            }
        }
    }

    /**
     * @return whether every target names a file in a folder that exists
     */
    static boolean areTargetsValid(List targets) {
        // A target passes only if it is non-null and not blank, and its absolute form has a parent
        // that is an existing directory. A relative name such as "out.json" resolves against the
        // working directory, which exists, so it passes. A file system root fails because it has
        // no parent. The file itself need not exist, and an empty list passes because allMatch is
        // true on an empty stream.
        return ((List<Object>) targets).stream().allMatch(t -> t != null && !t.toString().isBlank()
            && Paths.get(t.toString()).toAbsolutePath().getParent() != null && Files.isDirectory(Paths.get(t.toString()).toAbsolutePath().getParent()));
    }

    /**
     * Tells the user which files each scheduled run overwrites.
     */
    static void afterScheduling(Shell shell, List units) {
        // Each unit's target goes on its own line under the heading text.
        MessageDialog.openInformation(shell, "Export scheduled", "Each scheduled run overwrites:\n"
            + ((List<ExportUnit>) units).stream().map(u -> u.getTarget().toString()).collect(Collectors.joining("\n")));
    }
}
