/*
 * Places each child at the rectangle given as its constraint, shifted by the container's insets.
 * Its preferred size is the farthest right and bottom edge of all those rectangles, measured from
 * the origin, plus the insets. A Rectangle constraint is copied once and stays fixed. A
 * DynamicRectangle is read again at each layout, so callers can move children by changing what it
 * returns. layoutSize caches that extent and is rebuilt on invalidateLayout and on removal; Grow
 * decides which axes have an unbounded maximum.
 */
package ning.uploader.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

/**
 * Lays out components in fixed pixel dimension via setBounds() calls. Useful
 * for canvas composition.
 */
public class FixedLayout implements LayoutManager2 {

    /**
     * Axes that maximumLayoutSize reports as Integer.MAX_VALUE; any other axis is capped at the
     * preferred size.
     */
    public enum Grow { NONE, HORIZONTAL, VERTICAL, BOTH };
    
    /**
     * Used for constraints so rendering code can change them.
     */
    public static interface DynamicRectangle {
        Rectangle getRectangle();
    }

    /**
     * Running right and bottom extent from (0, 0); expand only ever grows it, so a 30x40 rectangle
     * at (10, 20) makes it at least 40x60.
     */
    private static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public void expand(DynamicRectangle bounds) {
            expand(bounds.getRectangle());
        }

        public void expand(Rectangle r) {
            if (width < r.x + r.width)
                width = r.x + r.width;
            if (height < r.y + r.height)
                height = r.y + r.height;
        }
    }

    private final Grow grow;
    private final Map<Component, DynamicRectangle> componentBounds = new HashMap<Component, DynamicRectangle>();
    private Size layoutSize = new Size(0, 0);

    public FixedLayout(Grow grow) {
        this.grow = grow;
    }

    public synchronized void addLayoutComponent(Component comp, Object constraints) {
        final DynamicRectangle bounds;
        if (constraints instanceof Rectangle) {
            // Copied so that later changes to the caller's Rectangle do not move the component.
            final Rectangle rect = new Rectangle((Rectangle)constraints);
            bounds = new DynamicRectangle() {
                public Rectangle getRectangle() {
                    return rect;
                }
            };
        } else if (constraints instanceof DynamicRectangle) {
            bounds = (DynamicRectangle)constraints;
        } else
            throw new IllegalArgumentException(String.format("Expected %s or %s but got %s",
                    Rectangle.class.getName(), DynamicRectangle.class.getName(), constraints == null ? null : constraints.getClass().getName()));
        
        componentBounds.put(comp, bounds);
        // The extent grows using the rectangle's value at this moment; later changes from a
        // DynamicRectangle count only after invalidateLayout or a removal.
        layoutSize.expand(bounds);
    }

    public synchronized Dimension maximumLayoutSize(Container target) {
        Dimension d = preferredLayoutSize(target);
        return new Dimension(
            (grow == Grow.BOTH || grow == Grow.HORIZONTAL) ? Integer.MAX_VALUE : (int)d.getWidth(),
            (grow == Grow.BOTH || grow == Grow.VERTICAL) ? Integer.MAX_VALUE : (int)d.getHeight());
    }

    public float getLayoutAlignmentX(Container target) {
        return 0;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0;
    }

    /**
     * Rebuilds the extent from scratch, so rectangles that have since shrunk or moved are
     * reflected.
     */
    public void invalidateLayout(Container target) {
        layoutSize = new Size(0, 0);
        for (DynamicRectangle bounds : componentBounds.values()) {
            layoutSize.expand(bounds);
        }
    }

    public void addLayoutComponent(String name, Component comp) {
        // Only constraint-based adds are accepted, because every registered component needs a
        // rectangle.
        throw new UnsupportedOperationException("Use addLayoutComponent(Component comp, Rectangle constraints) instead");
    }

    public synchronized void removeLayoutComponent(Component comp) {
        componentBounds.remove(comp);

        // Recomputed because the removed component may have defined the extent.
        layoutSize = new Size(0, 0);
        for (DynamicRectangle bounds : componentBounds.values()) {
            layoutSize.expand(bounds);
        }
    }

    public synchronized Dimension preferredLayoutSize(Container parent) {
        Insets padding = parent.getInsets();
        return new Dimension(
            layoutSize.width + padding.left + padding.right, 
            layoutSize.height + padding.top + padding.bottom);
    }

    public synchronized Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public synchronized void layoutContainer(Container parent) {
        Insets padding = parent.getInsets();

        // Children with no registered rectangle are left where they are. Each rectangle is copied
        // before the inset shift, so the stored constraint is not altered.
        for (Component c : parent.getComponents()) {
            if (componentBounds.containsKey(c)) {
                Rectangle r = new Rectangle(componentBounds.get(c).getRectangle());
                r.x += padding.left;
                r.y += padding.top;
                c.setBounds(r);
            }
        }
    }
}
