/*
 * Renders each upload item as a label holding the item's icon, plus its name for non-images, with
 * the file's absolute path as tooltip. Labels are cached per list and item in a bounded,
 * access-ordered map, so a cell keeps the same component across renders. Icons that finish later
 * reach the list through a per-list listener, and each label's repaint is routed to its own cell
 * of the list.
 */
package ning.uploader.uploadlist;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import ning.uploader.icon.ScalingParameters;
import ning.uploader.model.UploadItem;
import ning.uploader.resources.IconCreator;
import ning.uploader.swing.MultiLineLabel;

public class UploadListCellRenderer extends DefaultListCellRenderer
{
    /**
     * One icon listener per list, created on the list's first render and reused for later cells of
     * that list.
     */
    private final Map<JList, IconCreator.IconListener> repaintListeners = new ConcurrentHashMap<JList, IconCreator.IconListener>();
    private final IconCreator iconCreator;
    private final ScalingParameters iconParams;
    private final Border border;

    /**
     * Holds up to 1000 labels; the least recently used is dropped first.
     */
    private final Map<CacheKey, UploadListItem> baseItemsCache = new LRUCache<CacheKey, UploadListItem>(1000);

    public UploadListCellRenderer(IconCreator iconCreator, ScalingParameters iconParams, int borderInset)
    {
        this.iconCreator = iconCreator;
        this.iconParams = iconParams;
        this.border = new EmptyBorder(borderInset, borderInset, borderInset, borderInset);
    }

    public Component getListCellRendererComponent(final JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        final UploadItem item = (UploadItem) value;

        final UploadListItem baseItem = getBaseItem(list, item);
        baseItem.setBorder(border);
        baseItem.setPreferredSize(new Dimension(list.getFixedCellWidth(), list.getFixedCellHeight()));
        baseItem.setSelected(isSelected);
        IconCreator.IconListener listener = repaintListeners.get(list);
        if (listener == null) {
            listener = new IconCreator.IconListener() {
                public void iconUpdated(ImageIcon icon) {
                    getBaseItem(list, item).setIcon(icon);
                    list.repaint();
                }
            };
            repaintListeners.put(list, listener);
        }

        // Images show only the icon, centred; other items also show the name, top-centred, on at
        // most two lines in 10-point type.
        if (item.isImage()) {
            baseItem.setMaximumLines(0);
            baseItem.setAlignment(MultiLineLabel.Alignment.CENTER);
        }
        else {
            baseItem.setMaximumLines(2);
            baseItem.setAlignment(MultiLineLabel.Alignment.TOP_CENTER);
            baseItem.setText(item.getName());
            baseItem.setFont(baseItem.getFont().deriveFont(10f));
        }

        baseItem.setIcon(item.getIcon(iconCreator, iconParams, listener));
        // The stored index lets the label's repaint find its own cell.
        baseItem.setIndex(index);
        baseItem.setToolTipText(item.getFile().getAbsolutePath());

        return baseItem;
    }

    @Override
    public Border getBorder()
    {
        return border;
    }

    /**
     * Synchronized because the access-ordered map reorders itself on every get as well as on put.
     * An equal list and item pair gets the same label back until it is evicted.
     */
    private synchronized UploadListItem getBaseItem(final JList list, final UploadItem item)
    {
        CacheKey key = new CacheKey(list, item);

        UploadListItem baseItem = baseItemsCache.get(key);

        if (baseItem == null) {
            baseItem = new UploadListItem() {
                @Override
                public void repaint()
                {
                    // Repaints only the cell at the label's last rendered index; null bounds, as
                    // for an index no longer in the list, skip the list repaint.
                    int index = getIndex();
                    final Rectangle bounds = list.getCellBounds(index, index);
                    if (bounds != null) {
                        list.repaint(bounds);
                    }
                    super.repaint();
                }
            };

            baseItemsCache.put(key, baseItem);
        }

        return baseItem;
    }

    private static final class CacheKey
    {
        private final JList list;
        private final UploadItem item;

        private CacheKey(JList list, UploadItem item) {
            this.list = list;
            this.item = item;
        }

        public UploadItem getItem()
        {
            return item;
        }

        public JList getList()
        {
            return list;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CacheKey cacheKey = (CacheKey) o;

            if (item != null ? !item.equals(cacheKey.item) : cacheKey.item != null) return false;
            if (list != null ? !list.equals(cacheKey.list) : cacheKey.list != null) return false;

            return true;
        }

        public int hashCode()
        {
            int result = item != null ? item.hashCode() : 0;
            result = 31 * result + (list != null ? list.hashCode() : 0);
            return result;
        }
    }

    /**
     * Access-ordered map, because the third constructor argument is true, with an initial capacity
     * one above the limit. removeEldestEntry evicts the least recently accessed entry once size
     * exceeds maxEntries, so with a limit of 1000 the 1001st put drops one.
     */
    private static final class LRUCache<K,V> extends LinkedHashMap<K,V> {
        private final int maxEntries;

        public LRUCache(int maxEntries) {
            super(maxEntries + 1, .75F, true);
            this.maxEntries = maxEntries;
        }
        public boolean removeEldestEntry(Map.Entry eldest)
        {
            return size() > maxEntries;
        }
    }
}
