package ning.uploader.dnd;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements the logic for a single-selection listbox to act as a file system
 * explorer - put a mouse down on an item, without dragging, and it gets
 * selected; put it down on an item that is already selected and drag it, and
 * that does a drag-and-drop
 * 
 * @param <T>
 *            The value type held by the list, table or tree
 */
public abstract class AbstractDragInsteadOfSelect<T>
{
    /**
     * Guards both the flag and pendingSelection: every read or write of either happens inside
     * synchronized(mouseDown), so the pair always changes together.
     */
    private final AtomicBoolean mouseDown = new AtomicBoolean(false);
    private T pendingSelection;

    public void install(final Component c)
    {
        // Existing listeners are taken off and put back after ours so this listener runs first. On
        // release, the pending selection is applied before the component's own handlers see the
        // event.
        MouseListener[] listeners = c.getMouseListeners();
        for (MouseListener ml : listeners)
        {
            c.removeMouseListener(ml);
        }
        c.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                synchronized (mouseDown)
                {
                    mouseDown.set(true);
                }
                super.mousePressed(e);
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                synchronized (mouseDown)
                {
                    mouseDown.set(false);
                    // A pending selection is applied only on release. A press that turns into a
                    // drag never reaches here while the mouse is down, so the selected item stays
                    // selected for the drag.
                    if (pendingSelection != null)
                    {
                        setSelection(pendingSelection);
                        pendingSelection = null;
                    }
                }
                super.mouseReleased(e);
            }
        });

        for (MouseListener ml : listeners)
        {
            c.addMouseListener(ml);
        }
    }

    /**
     * Clear any currently pending delayed selection
     */
    public void clearPending()
    {
        synchronized (mouseDown)
        {
            pendingSelection = null;
        }
    }

    /**
     * If a mouse is down, delay applying the change.
     * 
     * @param val
     *            The value
     * @param alreadySelected
     *            Whether or not this value is already selected
     * @return Whether or not we did indeed do a delayed selection
     */
    public boolean delaySelect(T val, boolean alreadySelected)
    {
        synchronized (mouseDown)
        {
            // Only a press on an item that is already selected is delayed. A press on an
            // unselected item returns false so the caller selects it at once.
            if (mouseDown.get() && alreadySelected)
            {
                pendingSelection = val;
                return true;
            }
            return false;
        }
    }

    public abstract void setSelection(T t);
}
