/*
 * Supplies text, styled text, icons, foreground color and font for the explorer tree's elements.
 * Text for explorer nodes comes from the node's name and alias through JsonText, and views also
 * show what they are defined on. Icons are chosen by an ordered chain of type checks, and several
 * node types get no icon while disabled. Foreground color comes from the node's own color lookup
 * when connection coloring is enabled. Images are fetched once per provider instance, while three
 * colors are registered once per class in the shared JFace color registry.
 */
package app.utils.explorer;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

import t3.utils.explorer.folders.FolderNode;
import t3.utils.Platform;
import t3.utils.gui.FontKey;
import t3.utils.gui.FontCache;
import t3.utils.JsonText;

@SuppressWarnings("restriction")
public class TreeLabelProvider
        extends ColumnLabelProvider
        implements IStyledLabelProvider {


    // Icons
    private final Image connectionIcon =
            t3.utils.gui.icons.MenuIcons.getImage(t3.utils.gui.icons.IconKeys.OpenConnectionsTreeConnection);
    /**
     * Shown instead of connectionIcon only when the read-only lock feature is on and the
     * connection is read-only.
     */
    private final Image lockedConnectionIcon =
            t3.utils.gui.icons.MenuIcons.getImage(t3.utils.gui.icons.IconKeys.OpenConnectionsTreeConnectionLock);
    private final Image databaseIcon =
            t3.utils.gui.icons.MenuIcons.getImage(t3.utils.gui.icons.IconKeys.OpenConnectionsTreeDatabase);
    private final Image collectionIcon =
            t3.utils.gui.icons.MenuIcons.getImage(t3.utils.gui.icons.IconKeys.OpenConnectionsTreeCollection);
    private final Image timeSeriesIcon =
            t3.utils.gui.icons.MenuIcons.getImage(t3.utils.gui.icons.IconKeys.OpenConnectionsTreeCollectionTimeSeries);
    private final Image clusteredIcon =
            t3.utils.gui.icons.MenuIcons.getImage(t3.utils.gui.icons.IconKeys.OpenConnectionsTreeCollectionClustered);
    private final Image viewIcon =
            t3.utils.gui.icons.MenuIcons.getImage(t3.utils.gui.icons.IconKeys.OpenConnectionsTreeView);
    private final Image codeIcon =
            t3.utils.gui.icons.MenuIcons.getImage(t3.utils.gui.icons.IconKeys.Code);
    private final Image gridFsBucketIcon =
            t3.utils.gui.icons.MenuIcons.getImage(t3.utils.gui.icons.IconKeys.OpenConnectionsTreeGridFsBucket);
    private final Image usersIcon =
            t3.utils.gui.icons.MenuIcons.getImage(t3.utils.gui.icons.IconKeys.OpenConnectionsTreeUsers);
    private final Image rolesIcon =
            t3.utils.gui.icons.MenuIcons.getImage(t3.utils.gui.icons.IconKeys.OpenConnectionsTreeRoles);
    private final Image userRoleIcon =
            t3.utils.gui.icons.MenuIcons.getImage(t3.utils.gui.icons.IconKeys.OpenConnectionsTreeUserRole);
    private final Image indexIcon =
            t3.utils.gui.icons.MenuIcons.getImage(t3.utils.gui.icons.IconKeys.OpenConnectionsTreeIndex);
    private final Image sessionIcon =
            t3.utils.gui.icons.MenuIcons.getImage(t3.utils.gui.icons.IconKeys.Session);
    private final Image replicaSetIcon =
            t3.utils.gui.icons.MenuIcons.getImage(t3.utils.gui.icons.IconKeys.ReplicaSet);
    private final Image primaryServerIcon =
            t3.utils.gui.icons.MenuIcons.getImage(t3.utils.gui.icons.IconKeys.ServerPrimary);
    private final Image secondaryServerIcon =
            t3.utils.gui.icons.MenuIcons.getImage(t3.utils.gui.icons.IconKeys.ServerSecondary);
    private final Image macFolderIcon =
            t3.utils.gui.icons.MenuIcons.getImage(t3.utils.gui.icons.IconKeys.OpenConnectionsTreeFolder);

    private final Image folderIcon =
            t3.utils.gui.icons.MenuIcons.getImage(t3.utils.gui.icons.IconKeys.OpenConnectionsTreeFolder);
    private final Image favoriteIcon =
            t3.utils.gui.icons.MenuIcons.getImage(t3.utils.gui.icons.IconKeys.FavoriteSelected);



    /**
     * Keys for this class's colors in the application-wide JFace color registry; a later put under
     * the same key changes what the stylers draw.
     */
    private static final String NORMAL_COLOR_KEY = "__stack__viewer_normal_color";
    private static final String PALE_COLOR_KEY = "__stack__viewer_pale_color";
    private static final String ACCENT_COLOR_KEY = "__stack__viewer_accent_color";

    private static final StyledString.Styler normalStyler;
    private static final StyledString.Styler paleStyler;
    private static final StyledString.Styler accentStyler;

    static {

        // Runs once when the class loads. It registers black, gray and navy under the keys above
        // and creates stylers that look those colors up in the registry by key.
        final ColorRegistry registry = JFaceResources.getColorRegistry();
        registry.put(NORMAL_COLOR_KEY, new RGB(0, 0, 0));
        registry.put(PALE_COLOR_KEY, new RGB(112, 112, 112));
        registry.put(ACCENT_COLOR_KEY, new RGB(0, 0, 128));

        normalStyler = StyledString.createColorRegistryStyler(NORMAL_COLOR_KEY, null);
        paleStyler  = StyledString.createColorRegistryStyler(PALE_COLOR_KEY, null);
        accentStyler  = StyledString.createColorRegistryStyler(ACCENT_COLOR_KEY, null);
    }


    /**
     * Explorer nodes get the plain string of their styled text, so both forms show the same
     * characters; other elements use JsonText.toDisplayString.
     */
    @Override
    public String getText(Object element) {

        if (element instanceof ExplorerNode) {
            return getStyledText(element).toString();
        } else {
            return JsonText.toDisplayString(element);
        }
    }

    @Override
    public StyledString getStyledText(Object element) {

        // ViewNode is tested before the general ExplorerNode branch so its source gets appended.
        // View "v" gives "v (on: ", then the display form of viewOn, then ")", styled with its
        // alias.
        if (element instanceof ViewNode) {
            final ViewNode vn = (ViewNode) element;
            return JsonText.styledName(vn.getName() + " (on: " + JsonText.toDisplayString(vn.view.viewOn) + ")", vn.getAlias());

        } else if (element instanceof ExplorerNode) {
            final ExplorerNode en = (ExplorerNode) element;
            return JsonText.styledName(en.getName(), en.getAlias());

        } else {
            return new StyledString(element.toString());
        }

    }

    /**
     * Branches are tested in order and the first match wins, so a type that extends another listed
     * type must keep its branch above that type's branch. Elements matching no branch fall back to
     * the inherited image.
     */
    @Override
    public Image getImage(Object element) {

        if (element instanceof FavoriteNode) {

            return favoriteIcon;

        }  else if (element instanceof ConnectionReferenceNode) {

            // A reference node shows the icon of the connection node it points to, including the
            // lock variant.
            return getImage(((ConnectionReferenceNode) element).getConnectionNode());

        } else if (element instanceof ConnectionNode) {

            final ConnectionNode cn = (ConnectionNode) element;

            if (t3.utils.FeatureGate.hasFeature(t3.utils.Feature.READ_ONLY_LOCK) && cn.getConnection().getSettings().isReadOnly()) {
                return lockedConnectionIcon;
            } else {
                return connectionIcon;
            }

        } else if (element instanceof DatabaseNode) {

            return databaseIcon;

        } else if (element instanceof ReplicaSetNode) {

            return replicaSetIcon;

        } else if (element instanceof ServerNode) {

            final ServerNode sn = (ServerNode) element;
            // The primary flag comes from the member's server description; any non-primary member
            // gets the secondary icon.
            if (sn.getMember().getDescription().isPrimary()) {
                return primaryServerIcon;
            } else {
                return secondaryServerIcon;
            }

        } else if (element instanceof ViewNode) {
            final ViewNode vn = (ViewNode) element;
            if (vn.isDisabled()) {
                // A disabled view returns null, so no icon is drawn; the later disabled checks
                // work the same way.
                return null;
            } else {
                return viewIcon;
            }
        } else if (element instanceof FolderNode) {
            // Picks the Mac folder image on Mac and the general one elsewhere.
            return t3.utils.Platform.isMac() ? macFolderIcon : folderIcon;
        }
        else if (element instanceof GridFsBucketNode) {

            return gridFsBucketIcon;

        } else if (element instanceof HistoryNode) {

            // Looked up on each call rather than held in a field like the other icons.
            return t3.utils.gui.icons.MenuIcons.getImage(t3.utils.gui.icons.IconKeys.CollectionHistory);

        } else if (element instanceof CollectionNode) {

            return indexIcon;

        } else if (element instanceof SystemCollectionNode) {

            final SystemCollectionNode scn = (SystemCollectionNode) element;
            // The first true check decides: disabled gets no icon, then code, users, roles,
            // indexes and sessions collections get their own icons. After that comes time-series,
            // and anything else gets the plain collection icon.
            if (scn.isDisabled()) {
                return null;
            } else if (scn.isCodeCollection()) {
                return codeIcon;
            } else if (scn.isUsersCollection()) {
                return usersIcon;
            } else if (scn.isRolesCollection()) {
                return rolesIcon;
            } else if (scn.isIndexesCollection()) {
                return indexIcon;
            } else if (scn.isSessionsCollection()) {
                return sessionIcon;
            } else if (Boolean.TRUE.equals(scn.isTimeSeries())) {
                return timeSeriesIcon;
            } else
                return collectionIcon;

        } else if (element instanceof TypedCollectionNode) {

            final TypedCollectionNode cn = (TypedCollectionNode) element;
            if (cn.isDisabled()) {
                return null;
            } else if (Boolean.TRUE.equals(cn.isTimeSeries())) {
                return timeSeriesIcon;
            } else if (Boolean.TRUE.equals(cn.isClustered())) {
                return clusteredIcon;
            } else
                return collectionIcon;

        } else if (element instanceof IndexNode) {
            final IndexNode indexNode = (IndexNode) element;

            if (indexNode.isDisabled()) {
                return null;
            } else
                return indexIcon;

        } else if (element instanceof CodeNode) {

            final CodeNode cn = (CodeNode) element;

            if (cn.isDisabled()) {
                return null;
            } else {
                return codeIcon;
            }

        } else if (element instanceof UsersNode) {

            final UsersNode un = (UsersNode) element;

            if (un.isDisabled()) {
                return null;
            } else {
                return usersIcon;
            }

        } else if (element instanceof RoleNode) {

            final RoleNode rn = (RoleNode) element;

            if (rn.isDisabled()) {
                return null;
            } else if (rn.getRole().getType() == t3.utils.auth.roles.RoleType.USER ) {
                return userRoleIcon;
            } else {
                return rolesIcon;
            }

        } else {

            return super.getImage(element);

        }
    }

    @Override
    public Color getForeground(Object element) {
        // Node colors apply only with the connection-coloring feature on. Then the node's getColor
        // decides, which may inherit from ancestors, and a null result leaves the viewer's default
        // foreground.
        if (element instanceof ExplorerNode && t3.utils.FeatureGate.hasFeature(t3.utils.Feature.CONNECTION_COLORING)) {
            return ((ExplorerNode) element).getColor();
        } else {
            return super.getForeground(element);
        }
    }

    @Override
    public Font getFont(Object element) {
        // Connection nodes use the cached dialog title font for the current display; other
        // elements keep the default font.
        if (element instanceof ConnectionNode) {
            return FontCache.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, t3.utils.ui.DisplayUtils.getDisplay());
        } else {
            return super.getFont(element);
        }
    }
}
