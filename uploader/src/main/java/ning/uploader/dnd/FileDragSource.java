/*
 * Registers a drag gesture recognizer on a component so that dragging the delegate's current
 * selection starts a copy drag carrying a Java file list, shown with a half-transparent preview of
 * the dragged rows that fades out toward the bottom. install allocates one ARGB image per
 * component and reuses it for every drag from that component; updateDragImage clears and redraws
 * it while holding a lock on the image. The delegate supplies the selection, each row's bounds and
 * painting, and the File for each value. Files are resolved only when a drop target asks for the
 * data, by iterating the selection captured when the gesture was recognised.
 */
package ning.uploader.dnd;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileDragSource
{
    /**
     * Size of the preview image in pixels; rows that extend past 150 pixels of total height are
     * clipped by the image edge.
     */
    private static final int DRAG_IMAGE_WIDTH = 512;
    private static final int DRAG_IMAGE_HEIGHT = 150;
    /**
     * The fade covers y from 100 to 150: the gradient goes from fully opaque at 100 to fully
     * transparent at 150, so a pixel at y=125 keeps about half its alpha. Only the gradient's
     * alpha matters under DstIn, so the green colour never appears.
     */
    private static final int FADE_START = 100;
    private static final Color TRANSPARENT = new Color(0, 0, 0, 0);
    private static final GradientPaint TRANSPARENT_GRADIENT = new GradientPaint(
            0, FADE_START, Color.GREEN, 0, DRAG_IMAGE_HEIGHT, TRANSPARENT);
    /**
     * The one flavor offered; this array is returned as is by getTransferDataFlavors.
     */
    private static final DataFlavor[] FILE_LIST_FLAVOR = new DataFlavor[]
            {DataFlavor.javaFileListFlavor};

    public static <T> void install(final Component component, final FileDragSourceDelegate<T> delegate)
    {
        // Premultiplied ARGB so the preview can hold per-pixel transparency; created once here and
        // redrawn for each drag.
        final BufferedImage dragImage = new BufferedImage(DRAG_IMAGE_WIDTH, DRAG_IMAGE_HEIGHT,
                BufferedImage.TYPE_INT_ARGB_PRE);
        final DragSource source = DragSource.getDefaultDragSource();
        DragGestureListener listener = new DragGestureListener()
        {
            @Override
            public void dragGestureRecognized(DragGestureEvent event)
            {
                final Iterable<T> selectedValues = delegate.getSelectedValues();
                Iterator<T> iter = selectedValues.iterator();
                // An empty selection starts no drag, so the gesture is ignored.
                boolean dragging = iter.hasNext();
                if (dragging)
                {
                    // The delegate is told before the preview is drawn and before the platform
                    // drag begins.
                    delegate.startDrag(selectedValues);
                    updateDragImage(dragImage, delegate, selectedValues);

                    // The zero Point places the preview with no offset from the drag cursor.
                    source.startDrag(event, DragSource.DefaultCopyDrop, dragImage,
                            new Point(0, 0), new Transferable()
                    {
                        @Override
                        public DataFlavor[] getTransferDataFlavors()
                        {
                            return FILE_LIST_FLAVOR;
                        }

                        @Override
                        public boolean isDataFlavorSupported(DataFlavor flavor)
                        {
                            return FILE_LIST_FLAVOR[0].equals(flavor);
                        }

                        @Override
                        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
                        {
                            if (isDataFlavorSupported(flavor))
                            {
                                // A new list is built on each call, one File per selected value in
                                // iteration order; this needs the captured iterable to be iterable
                                // again at drop time.
                                List<File> data = new ArrayList<File>();
                                for (T v : selectedValues)
                                {
                                    data.add(delegate.getFileForValue(v));
                                }
                                return data;
                            }
                            // An unsupported flavor yields null here rather than an
                            // UnsupportedFlavorException.
                            return null;
                        }
                    }, new DragSourceAdapter()
                    {
                        @Override
                        public void dragEnter(DragSourceDragEvent dsde)
                        {
                            super.dragEnter(dsde);
                        }

                        @Override
                        public void dragExit(DragSourceEvent dse)
                        {
                            super.dragExit(dse);
                        }

                        @Override
                        public void dragDropEnd(DragSourceDropEvent dragSourceDropEvent)
                        {
                            super.dragDropEnd(dragSourceDropEvent);
                        }
                    });
                }
            }
        };
        // Copy is the only action this source permits.
        source.createDefaultDragGestureRecognizer(component,
                DnDConstants.ACTION_COPY,
                listener);
    }

    private static <T> void updateDragImage(BufferedImage dragImage, FileDragSourceDelegate<T> delegate,
            Iterable<T> selectedValues)
    {
        // Holding the image's lock means two redraws of the shared buffer never interleave.
        synchronized (dragImage)
        {
            Iterator<T> iter = selectedValues.iterator();
            boolean dragging = iter.hasNext();
            if (!dragging)
            {
                Graphics2D dgsc = dragImage.createGraphics();
                // Src replaces pixels outright; painting the fully transparent colour with the
                // default SrcOver would leave the old preview in place.
                dgsc.setComposite(AlphaComposite.Src);
                dgsc.setColor(TRANSPARENT);
                dgsc.fillRect(0, 0, dragImage.getWidth(), dragImage.getHeight());
                dgsc.dispose();
                return;
            }
            Graphics2D dgsc = dragImage.createGraphics();
            // The image is cleared again before drawing so rows from an earlier drag do not show
            // through.
            dgsc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
            dgsc.setColor(TRANSPARENT);
            dgsc.fillRect(0, 0, dragImage.getWidth(), dragImage.getHeight());
            // Rows are drawn at 50% opacity over the cleared background.
            dgsc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
            int totalTranslation = 0;
            for (iter = selectedValues.iterator(); iter.hasNext();)
            {
                T val = iter.next();
                Rectangle bds = delegate.getValueBounds(val);
                // y is forced to 0 because the graphics are translated down after each row. For
                // example, rows 20 pixels high land at 0, 20, 40 and so on.
                bds.y = 0;
                delegate.renderValue(dgsc, bds, val);
                dgsc.translate(0, bds.height);
                totalTranslation += bds.height;
                // The loop stops after the row that reaches or passes the image height. With
                // 20-pixel rows, the total is 160 after the eighth row, so eight rows are drawn
                // and the eighth is partly clipped.
                if (totalTranslation >= DRAG_IMAGE_HEIGHT)
                {
                    break;
                }
            }
            //leave our graphics where they were found
            dgsc.translate(0, -totalTranslation);

            // Set a Paint and Composite that will
            // render transparency towards the bottom
            dgsc.setPaint(TRANSPARENT_GRADIENT);
            // DstIn keeps the drawn pixels' colour and scales their alpha by the gradient's alpha,
            // which produces the fade.
            dgsc.setComposite(AlphaComposite.DstIn);

            // Render a rectangle with the Paint
            // and Composite
            dgsc.fillRect(0, FADE_START, dragImage.getWidth(), dragImage.getHeight());
            dgsc.dispose();
        }
    }

}
