/*
 * Shows the open connections as the roots of a tree, keeping them in the connections list that the
 * content provider reads; each element's children come from childrenOf. Connecting goes through
 * the dialog and then open, which connects, registers the entry and adds a node.
 * restoreOpenConnections does the same for each saved document on a background thread and hands
 * the finished node back to the UI thread. A context menu changes the selected node's colour,
 * alias, note or flag and then refreshes the tree. saveOpenConnections writes the list and then
 * closes every connection.
 */
package app.utils.explorer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.dataman.gui.GuiManager;
import t3.utils.AppPaths;
import t3.utils.NamedThread;
import t3.utils.connection.data.registry.ConnectionEntry;
import t3.utils.connection.data.registry.ConnectionRegistry;
import t3.utils.connman.ManagedConnection;
import t3.utils.persist.LoadContext;
import t3.utils.tasks.Task;
import t3.utils.ui.UiAction;

/**
 * The connection explorer: the open connections with their databases, collections and indexes,
 * the actions that annotate a node, and the open connections kept from one start to the next.
 */
public class ExplorerView {

    /**
     * The explorer's tree viewer, which can take the keyboard focus.
     */
    static class ExplorerTreeViewer extends TreeViewer {
        /**
         * The tree allows a single selection, so the selection's first element is the whole
         * selection.
         */
        ExplorerTreeViewer(final Composite parent) {
            super(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
        }

        /**
         * Forwards to the SWT tree, which returns whether it took the focus.
         */
        boolean setFocus() {
            return getTree().setFocus();
        }
    }

    /**
     * Takes a name, a MongoDB URI and whether the connection is read-only.
     */
    static class ConnectDialog extends Dialog {
        /**
         * The caller reads these fields after open returns OK. name starts empty and uri holds the
         * default shown in the URI box.
         */
        String name = "";
        String uri = "mongodb://localhost:27017";
        boolean readOnly;
        private Text nameText;
        private Text uriText;
        private Button readOnlyButton;

        ConnectDialog(final Shell parent) {
            super(parent);
        }

        @Override
        protected void configureShell(final Shell shell) {
            super.configureShell(shell);
            shell.setText("Connect");
        }

        @Override
        protected Control createDialogArea(final Composite parent) {
            // The dialog area's GridLayout gets two columns, so each label sits beside its text
            // box and the read-only check box starts a new row in the first column.
            final Composite area = (Composite) super.createDialogArea(parent);
            ((GridLayout) area.getLayout()).numColumns = 2;
            new Label(area, SWT.NONE).setText("Name:");
            nameText = new Text(area, SWT.BORDER);
            nameText.setLayoutData(new GridData(350, SWT.DEFAULT));
            new Label(area, SWT.NONE).setText("URI:");
            uriText = new Text(area, SWT.BORDER);
            uriText.setLayoutData(new GridData(350, SWT.DEFAULT));
            uriText.setText(uri);
            readOnlyButton = new Button(area, SWT.CHECK);
            readOnlyButton.setText("Read-only");
            return area;
        }

        @Override
        protected void okPressed() {
            // The widget values are copied before super.okPressed, which closes the dialog and
            // disposes its widgets, so they can't be read after it.
            name = nameText.getText().trim();
            uri = uriText.getText().trim();
            readOnly = readOnlyButton.getSelection();
            super.okPressed();
        }
    }

    final ExplorerTreeViewer viewer;
    /**
     * The tree's roots, in the order they were shown. getElements reads this same list, so a
     * change appears after the next refresh.
     */
    private final List<ConnectionNode> connections = new ArrayList<>();
    /**
     * Lives in the application data directory; saveOpenConnections creates the directory if it is
     * missing.
     */
    private final Path openConnectionsFile = AppPaths.getDataDirectory().resolve("open-connections.json");

    public ExplorerView(final Composite parent) {
        viewer = new ExplorerTreeViewer(parent);
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(final Object input) {
                return connections.toArray();
            }

            @Override
            public Object[] getChildren(final Object element) {
                return childrenOf(element).toArray();
            }

            @Override
            public Object getParent(final Object element) {
                return element instanceof IndexNode ? ((IndexNode) element).getCollection().getParent() : ((ExplorerNode) element).getParent();
            }

            @Override
            public boolean hasChildren(final Object element) {
                // Decides the expand arrow by type alone, without loading any children, so a
                // database's collections are listed from the server only when it is expanded.
                return element instanceof ConnectionNode || element instanceof DatabaseNode || element instanceof TypedCollectionNode
                    || element instanceof ReplicaSetNode;
            }
        });
        viewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new TreeLabelProvider()));
        // The input is the list itself, but getElements ignores its argument and reads the field.
        viewer.setInput(connections);
        viewer.getTree().addListener(SWT.MouseHover, e -> {
            final TreeItem item = viewer.getTree().getItem(new org.eclipse.swt.graphics.Point(e.x, e.y));
            // Cleared first so that the previous item's text does not stay when the pointer is
            // over empty space or over an item that is not a node.
            viewer.getTree().setToolTipText(null);
            if (item != null && item.getData() instanceof ExplorerNode) {
                showToolTip((ExplorerNode) item.getData());
            }
        });
        viewer.getTree().setMenu(annotationMenu());
        // A double-click with nothing selected passes null, which openDocuments ignores.
        viewer.addDoubleClickListener(e -> openDocuments(selected()));
    }

    /**
     * Opens a collection's or view's documents in the main window.
     */
    void openDocuments(final ExplorerNode node) {
        // SystemCollectionNode extends TypedCollectionNode, so system collections open too; other
        // node kinds and null do nothing.
        if (node instanceof TypedCollectionNode || node instanceof ViewNode) {
            final DatabaseChildNode collection = (DatabaseChildNode) node;
            GuiManager.getInstance().openDocuments(collection.getConnection(), collection.getDatabase().getName(), collection.getName());
        }
    }

    /**
     * Gives the children the tree shows for an element; any type not listed here has none.
     */
    static List<?> childrenOf(final Object element) {
        if (element instanceof ConnectionNode) {
            // The list is copied, so putting the replica set first does not change the
            // connection's own list.
            final List<Object> children = new ArrayList<>(((ConnectionNode) element).getChildren());
            if (((ConnectionNode) element).getReplicaSet() != null) {
                // When a replica set is present it is always the first child, ahead of the
                // databases.
                children.add(0, ((ConnectionNode) element).getReplicaSet());
            }
            return children;
        } else if (element instanceof DatabaseNode) {
            return ((DatabaseNode) element).getChildren();
        } else if (element instanceof TypedCollectionNode) {
            return ((TypedCollectionNode) element).getChildren();
        } else if (element instanceof ReplicaSetNode) {
            return ((ReplicaSetNode) element).getChildren();
        }
        return Collections.emptyList();
    }

    public Control getControl() {
        return viewer.getControl();
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it changes the tree's roots.
     */
    public List<ConnectionNode> getConnections() {
        return connections;
    }

    /**
     * @return the action that moves the keyboard focus to the tree
     */
    public UiAction getFocusAction() {
        return new FocusTreeAction(this);
    }

    /**
     * The node's alias and note at once; a connection's own text, built off the UI thread, is put
     * before them when it arrives.
     */
    void showToolTip(final ExplorerNode node) {
        // The node's own text is set at once; an empty text becomes null so that no empty tip
        // appears.
        final String own = node.buildToolTip().getString();
        viewer.getTree().setToolTipText(own.isEmpty() ? null : own);
        // The callback can arrive on another thread, so the tree is updated through asyncExec, and
        // only if it still exists by then. The fetched text comes first and the node's own text
        // follows on a new line.
        node.fetchToolTipText(text -> viewer.getTree().getDisplay().asyncExec(() -> {
            if (!viewer.getTree().isDisposed()) {
                viewer.getTree().setToolTipText(text + (own.isEmpty() ? "" : "\n" + own));
            }
        }), true);
    }

    /**
     * Null when nothing is selected.
     */
    private ExplorerNode selected() {
        return (ExplorerNode) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
    }

    private Menu annotationMenu() {
        final Menu menu = new Menu(viewer.getTree());
        // Export applies to the same node kinds that a double-click opens; on any other node the
        // item does nothing.
        action(menu, "&Export...", node -> {
            if (node instanceof TypedCollectionNode || node instanceof ViewNode) {
                final DatabaseChildNode collection = (DatabaseChildNode) node;
                app.task.ExportTasks.exportCollection(viewer.getTree().getShell(), collection.getConnection().getId(), collection.getDatabase().getName(),
                    collection.getName());
            }
        });
        action(menu, "Set &colour...", node -> {
            final ColorDialog dialog = new ColorDialog(viewer.getTree().getShell());
            final RGB rgb = dialog.open();
            // Cancelling the colour dialog returns null and leaves the colour unchanged.
            if (rgb != null) {
                node.setColor(new Color(rgb));
            }
        });
        action(menu, "Clear colour", node -> node.setColor(null));
        action(menu, "Set &alias...", node -> ask("Alias", node.getAlias(), node::setAlias));
        action(menu, "Set &note...", node -> ask("Note", node.getNote(), node::setNote));
        // A flag that was never set is null and counts as unset, so the first toggle sets it to
        // true.
        action(menu, "Toggle &flag", node -> node.setFlag(!Boolean.TRUE.equals(node.getFlag())));
        action(menu, "&Reset annotations", ExplorerNode::resetAnnotations);
        return menu;
    }

    private void action(final Menu menu, final String text, final java.util.function.Consumer<ExplorerNode> action) {
        final MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        // The node is read when the item is chosen, not when the menu is built, so each action
        // works on the current selection.
        item.addListener(SWT.Selection, e -> {
            final ExplorerNode node = selected();
            if (node != null) {
                action.accept(node);
                // Refreshes the whole tree so that changed labels, colours and flags show at once.
                viewer.refresh();
            }
        });
    }

    private void ask(final String what, final String current, final java.util.function.Consumer<String> set) {
        // A null current value is shown as an empty box; the last argument passes no validator.
        final InputDialog dialog = new InputDialog(viewer.getTree().getShell(), what, what + ":", current == null ? "" : current, null);
        if (dialog.open() == Dialog.OK) {
            // An empty answer is stored as null, so clearing the box removes the alias or note;
            // Cancel leaves it unchanged.
            set.accept(dialog.getValue().isEmpty() ? null : dialog.getValue());
        }
    }

    /**
     * Asks for a name and a URI, connects, and saves and opens the connection; a connection that
     * fails is reported with the driver's reason.
     */
    public void connect(final Shell shell) {
        final ConnectDialog dialog = new ConnectDialog(shell);
        if (dialog.open() == Dialog.OK) {
            // An empty name falls back to the URI, so the node always has a label to show.
            connect(shell, dialog.name.isEmpty() ? dialog.uri : dialog.name, dialog.uri, dialog.readOnly);
        }
    }

    /**
     * Every call makes a new random id, so connecting twice to the same URI gives two separate
     * entries.
     */
    void connect(final Shell shell, final String name, final String uri, final boolean readOnly) {
        try {
            open(new ConnectionEntry(UUID.randomUUID(), name, uri, readOnly, true));
        } catch (RuntimeException | IOException e) {
            // Any failure, whether from connecting or from saving, is shown with the exception's
            // own message.
            MessageDialog.openError(shell, "Connection failed", e.getMessage());
        }
    }

    /**
     * Connects to a new connection, saves it, and shows it.
     */
    public ConnectionNode open(final ConnectionEntry entry) throws IOException {
        // Connects before the entry is registered, so if connect throws, nothing is saved and
        // nothing is shown.
        final ManagedConnection connection = new ManagedConnection(entry);
        connection.connect();
        ConnectionRegistry.getInstance().add(entry);
        return show(ConnectionNode.create(connection));
    }

    private ConnectionNode show(final ConnectionNode node) {
        // Must run on the UI thread because it refreshes the viewer; restoreOpenConnections
        // reaches it through asyncExec.
        connections.add(node);
        viewer.refresh();
        return node;
    }

    /**
     * Writes the open connections, and the saved connections with their colours.
     */
    public void saveOpenConnections() {
        final List<Document> docs = new ArrayList<>();
        // Each node writes its own document, in tree order; restoreOpenConnections reads them back
        // from the open array.
        connections.forEach(node -> docs.add(node.toConnectionDocument()));
        try {
            Files.createDirectories(openConnectionsFile.getParent());
            // The file holds one document whose open field is the array of connection documents.
            Files.writeString(openConnectionsFile, new Document("open", docs).toJson(), StandardCharsets.UTF_8);
            ConnectionRegistry.getInstance().save();
        } catch (IOException e) {
            Logger.error(e, "Open connections can't be saved");
        }
        // Runs even when writing failed, so after this call every connection in the list has been
        // closed, whatever the write did.
        connections.forEach(node -> node.getConnection().close());
    }

    /**
     * Connects again, off the UI thread, to the connections open at the last close. One that fails
     * is reported as a failed operation and left out.
     */
    public void restoreOpenConnections() {
        // With no file there is nothing to restore.
        if (!Files.exists(openConnectionsFile)) {
            return;
        }
        final List<Document> docs;
        try {
            // A file that can't be read or parsed is logged, and no connection is restored.
            docs = Document.parse(Files.readString(openConnectionsFile)).getList("open", Document.class);
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Open connections can't be read");
            return;
        }
        // The display is taken here, on the UI thread, so that the background threads can post
        // back to it without touching the tree.
        final Display display = viewer.getTree().getDisplay();
        for (final Document stored : docs) {
            // Each stored document is copied into a ConnectionDocument, the type that the
            // ConnectionNode constructor below takes.
            final ConnectionDocument doc = new ConnectionDocument();
            doc.putAll(stored);
            // One thread per connection, so a slow or failing server doesn't hold up the others.
            // Nodes appear in the order their connections finish, not in the saved order.
            new NamedThread(() -> {
                try {
                    // Any RuntimeException while building the node goes to the failure branch, and
                    // nothing is added to the tree for that connection.
                    final ConnectionNode node = new ConnectionNode(doc, new LoadContext());
                    display.asyncExec(() -> {
                        // The tree may have been disposed while the thread ran; in that case the
                        // node is dropped.
                        if (!viewer.getTree().isDisposed()) {
                            show(node);
                        }
                    });
                } catch (RuntimeException e) {
                    // The failure is recorded as an operation that is started and then failed, so
                    // it is listed together with its exception.
                    final Task failed = GuiManager.getInstance().getOperations().newOperation().title("Restore connection")
                        .description("Connecting to a connection open at the last close").start();
                    failed.fail("Connection not restored", e);
                    display.asyncExec(() -> {
                        if (!viewer.getTree().isDisposed()) {
                            // Opens the task window on the UI thread so that the failure is seen.
                            GuiManager.getInstance().getTaskWindow().open();
                        }
                    });
                }
            }, "ExplorerView#restoreOpenConnections").start();
        }
    }
}
