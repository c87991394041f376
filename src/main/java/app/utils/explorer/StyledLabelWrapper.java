/*
 * Adapts a plain ColumnLabelProvider so it can be used where JFace needs an IStyledLabelProvider.
 * Styled text is the delegate's text with no styling applied. Every method overridden here apart
 * from getStyledText forwards unchanged to the delegate. The wrapper keeps no state of its own, so
 * labels, colors, fonts and tooltips follow the delegate entirely.
 */
package app.utils.explorer;

import com.google.common.base.Strings;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

@SuppressWarnings("restriction")
public class StyledLabelWrapper extends ColumnLabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

    private final ColumnLabelProvider delegate;

    public StyledLabelWrapper(ColumnLabelProvider delegate) {
        this.delegate = delegate;
    }

    /**
     * A null delegate text becomes an empty string, so the result is never null; text "users"
     * gives an unstyled "users".
     */
    @Override
    public StyledString getStyledText(Object element) {
        return new StyledString().append(Strings.nullToEmpty(delegate.getText(element)));
    }

    @Override
    public Image getImage(Object element) {
        return delegate.getImage(element);
    }

    /**
     * Listeners are registered on the delegate, so its label change notifications reach them
     * directly.
     */
    @Override
    public void addListener(ILabelProviderListener listener) {
        delegate.addListener(listener);
    }

    /**
     * Disposing the wrapper disposes the delegate, so the delegate must not still be used
     * elsewhere afterwards.
     */
    @Override
    public void dispose() {
        delegate.dispose();
    }

    @Override
    public boolean isLabelProperty(Object element, String property) {
        return delegate.isLabelProperty(element, property);
    }

    @Override
    public void removeListener(ILabelProviderListener listener) {
        delegate.removeListener(listener);
    }

    @Override
    public void update(ViewerCell cell) {
        // Cells updated here get the delegate's own rendering, not the output of getStyledText.
        delegate.update(cell);
    }

    @Override
    public Font getFont(Object element) {
        return delegate.getFont(element);
    }

    @Override
    public Color getBackground(Object element) {
        return delegate.getBackground(element);
    }

    @Override
    public Color getForeground(Object element) {
        return delegate.getForeground(element);
    }

    @Override
    public String getText(Object element) {
        return delegate.getText(element);
    }

    @Override
    public Image getToolTipImage(Object object) {
        return delegate.getToolTipImage(object);
    }

    @Override
    public String getToolTipText(Object object) {
        return delegate.getToolTipText(object);
    }

    @Override
    public Color getToolTipBackgroundColor(Object object) {
        return delegate.getToolTipBackgroundColor(object);
    }

    @Override
    public Color getToolTipForegroundColor(Object object) {
        return delegate.getToolTipForegroundColor(object);
    }

    @Override
    public Font getToolTipFont(Object object) {
        return delegate.getToolTipFont(object);
    }

    @Override
    public Point getToolTipShift(Object object) {
        return delegate.getToolTipShift(object);
    }

    @Override
    public boolean useNativeToolTip(Object object) {
        return delegate.useNativeToolTip(object);
    }

    @Override
    public int getToolTipTimeDisplayed(Object object) {
        return delegate.getToolTipTimeDisplayed(object);
    }

    @Override
    public int getToolTipDisplayDelayTime(Object object) {
        return delegate.getToolTipDisplayDelayTime(object);
    }

    @Override
    public int getToolTipStyle(Object object) {
        return delegate.getToolTipStyle(object);
    }

    /**
     * Column disposal is forwarded too, so the delegate can release per-column resources.
     */
    @Override
    public void dispose(ColumnViewer viewer, ViewerColumn column) {
        delegate.dispose(viewer, column);
    }
}
