package ning.uploader.dnd;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.File;

public interface FileDragSourceDelegate<T>
{
    /**
     * Get an iterable of all selected values
     *
     * @return An iterable of T or the empty list
     */
    public Iterable<T> getSelectedValues();

    /**
     * Get the bounds for rendering a particular value
     *
     * @param val The value
     * @return Its dimensions
     */
    public Rectangle getValueBounds(T val);

    /**
     * Render a row for a given value
     *
     * @param g The graphics context
     * @param dimensions The dimensions, as previously passed to getValueBounds()
     * @param val The value
     */
    public void renderValue(Graphics2D g, Rectangle dimensions, T val);

    /**
     * Get the appropriate file system file representation
     *
     * @param val The value as from the iterable returned by getSelectedValues()
     * @return A file
     */
    public File getFileForValue(T val);

    /**
     * Called before the drag starts
     * @param items the details about what is being dragged
     */
    public void startDrag(Iterable<T> items);

    /**
     * Called after the drag operation concludes
     * @param items the details about what is being dragged
     */
    public void completeDrag(Iterable<T> items);
}
