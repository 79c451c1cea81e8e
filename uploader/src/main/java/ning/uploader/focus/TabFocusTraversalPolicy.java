/*
 * Orders keyboard focus over components marked with TabFocus, walking the container tree
 * depth-first in getComponents order, or in reverse for backward moves. Containers without the
 * marker are searched into, while marked components are returned without looking inside them. A
 * shared AtomicBoolean records, across recursion, that the current component has been passed.
 * Searches return null when no marked component follows or precedes it, with no wrap-around.
 */
package ning.uploader.focus;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A focus traversal policy which adheres to the <code>TabFocus</code> interface.
 */
public class TabFocusTraversalPolicy extends FocusTraversalPolicy {
    /**
     * @inheritDoc
     */
    @Override
    public Component getComponentAfter(Container container, Component component) {
        // A fresh flag per call, which nested calls set once they meet the component.
        return getComponentAfter(container, component, new AtomicBoolean(false));
    }

    // Get the component after the component as ordered by z-index
    private Component getComponentAfter(Container container, Component component, AtomicBoolean found) {
        for (Component c : container.getComponents()) {
            // The flag stays set after the recursive call returns, so later siblings of the
            // enclosing containers are still searched. For example, given [A[x, current], B, C],
            // where B holds no TabFocus and C is marked, the result is C.
            if (c == component) {
                found.set(true);
            } else if (found.get()) {
                if (c instanceof TabFocus) {
                    return c;
                } else if (c instanceof Container) {
                    // The first marked component inside c counts as coming after the current
                    // component.
                    Component child = getNextTabFocus((Container) c);

                    if (child != null) {
                        return child;
                    }
                }
            } else if (c instanceof Container) {
                Component child = getComponentAfter((Container) c, component, found);

                if (child != null) {
                    return child;
                }
            }
        }

        return null;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Component getComponentBefore(Container container, Component component) {
        return getComponentBefore(container, component, new AtomicBoolean(false));
    }

    // Get the component before the component as ordered by z-index
    private Component getComponentBefore(Container container, Component component, AtomicBoolean found) {
        Component[] components = container.getComponents();

        // Walks from the end, mirroring getComponentAfter.
        for (int i = components.length - 1; i >= 0; i--) {
            Component c = components[i];

            if (c == component) {
                found.set(true);
            } else if (found.get()) {
                if (c instanceof TabFocus) {
                    return c;
                } else if (c instanceof Container) {
                    Component child = getPreviousTabFocus((Container) c);

                    if (child != null) {
                        return child;
                    }
                }
            } else if (c instanceof Container) {
                Component child = getComponentBefore((Container) c, component, found);

                if (child != null) {
                    return child;
                }
            }
        }

        return null;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Component getFirstComponent(Container container) {
        // First and default both give the earliest marked component in depth-first order.
        return getNextTabFocus(container);
    }

    /**
     * @inheritDoc
     */
    @Override
    public Component getLastComponent(Container container) {
        return getPreviousTabFocus(container);
    }

    /**
     * @inheritDoc
     */
    @Override
    public Component getDefaultComponent(Container container) {
        return getNextTabFocus(container);
    }

    // Get the next focusable component following the current container's component order
    private Component getNextTabFocus(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof TabFocus) {
                return c;
            } else if (c instanceof Container) {
                Component child = getNextTabFocus((Container) c);

                if (child != null) {
                    return child;
                }
            }
        }

        return null;
    }

    // Get the last focusable component preceding the current container's component order
    private Component getPreviousTabFocus(Container container) {
        // Returns the deepest last marked component, searching from the end of each container.
        Component[] components = container.getComponents();

        for (int i = components.length - 1; i >= 0; i--) {
            Component c = components[i];

            if (c instanceof TabFocus) {
                return c;
            } else if (c instanceof Container) {
                Component child = getPreviousTabFocus((Container) c);

                if (child != null) {
                    return child;
                }
            }
        }

        return null;
    }
}
