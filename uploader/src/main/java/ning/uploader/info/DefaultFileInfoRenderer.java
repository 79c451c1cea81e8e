/*
 * Builds a panel of attributes for the current file selection. An empty selection shows
 * placeholders, and a single plain file shows its name and size at once. Several files, or any
 * directory, get two empty labels that a background task fills in, walking the tree and counting
 * and totalling the files the filter accepts. The futures are kept so that
 * cancelPendingCalculations can interrupt them, and label updates are handed to the event thread.
 */
package ning.uploader.info;

import java.awt.Font;
import java.io.File;
import java.io.FileFilter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import ning.uploader.resources.ResourceLoader;
import ning.uploader.resources.Strings;

public class DefaultFileInfoRenderer implements FileInfoRenderer {

    private final static ImageIcon LOADING_ICON = new ImageIcon(ResourceLoader.getUrlFor("spinner.gif"));
    private final static long UPDATE_INTERVAL_MS = 500;

    /**
     * With a single worker thread, calculations run one at a time in the order they were
     * submitted, so a new selection waits until earlier tasks finish or are cancelled.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Only getComponentForFiles and cancelPendingCalculations touch this list, never the worker
     * tasks, and it grows until it is cleared by a cancel.
     */
    private final List<Future> inFlight = new ArrayList<Future>();

    private FileFilter filter;
    private Font font;

    public DefaultFileInfoRenderer(FileFilter filter) {
        this.filter = filter;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    /**
     * Only interrupts the tasks, and forgets them; each one polls the interrupt flag between files
     * and returns early.
     */
    public void cancelPendingCalculations() {
        for (Future f : inFlight)
            f.cancel(true);
        inFlight.clear();
    }

    public JComponent getComponentForFiles(final File... files) {
        FileAttributeList component = new FileAttributeList(AttributeComponentCreator.FIXED_ATTRIBUTE_CREATOR);
        component.setFont(font, font);
        // A single directory fails the second test and goes to the multiple-file branch, so its
        // contents are walked.
        if (files == null || files.length == 0) {
            addEmptyAttributes(component);
        } else if (files.length == 1 && !files[0].isDirectory()) {
            addSingleFileAttributes(component, files[0]);
        } else {
            addMultipleFileAttributes(component, files);
        }
        return component;
    }

    protected void addEmptyAttributes(FileAttributeList component) {
        component.addAttribute(Strings.FILE_NAME.get(), "--");
        component.addAttribute(Strings.FILE_SIZE.get(), "--");
    }

    protected void addSingleFileAttributes(FileAttributeList component, File file) {
        component.addAttribute(Strings.FILE_NAME.get(), file.getName());
        component.addAttribute(Strings.FILE_SIZE.get(), Formatter.toHumanReadable(file.length()));
    }

    protected void addMultipleFileAttributes(FileAttributeList component, final File... files) {
        // add labels for file count and total size
        final JLabel selectedLabel = new JLabel();
        selectedLabel.setHorizontalTextPosition(JLabel.LEFT);
        final JLabel sizeLabel = new JLabel();
        sizeLabel.setHorizontalTextPosition(JLabel.LEFT);
        // and calculate
        inFlight.add(executor.submit(new Runnable() {
            public void run() { calculateSize(selectedLabel, sizeLabel, files);
            }}));
        component.addComponent(Strings.FILES.get(), selectedLabel);
        component.addComponent(Strings.TOTAL_SIZE.get(), sizeLabel);
    }

    private void calculateSize(JLabel selectedLabel, JLabel sizeLabel, File... files) {
        NumberFormat format = NumberFormat.getNumberInstance();
        // list to keep track of what we need to examine and what we already examined
        List<File> toVisit = new ArrayList<File>(Arrays.asList(files));
        Set<File> visited = new HashSet<File>();
        int count = 0;
        long size = 0;
        long lastUpdate = System.currentTimeMillis();

        // initialize with loading icon
        setLabel(selectedLabel, LOADING_ICON, "0");
        setLabel(sizeLabel, LOADING_ICON, Formatter.toHumanReadable(size));

        // The walk is breadth-first, since entries are taken from the front and children added at
        // the back; only directories are recorded as visited, so a plain file listed twice is
        // counted twice.
        while (!toVisit.isEmpty()) {
            // Thread.interrupted also clears the flag; returning here leaves the labels showing
            // the spinner and the last partial totals.
            if (Thread.interrupted()) return;
            File f = toVisit.remove(0);
            if (f.isDirectory()) {
                if (!visited.contains(f)) {
                    visited.add(f);
                    // unreadable directories yield no listing
                    File[] children = f.listFiles();
                    if (children != null)
                        toVisit.addAll(Arrays.asList(children));
                }
            } else if (filter.accept(f)) {
                size += f.length();
                count++;
                // only update every 500ms or so to prevent blinking
                if (System.currentTimeMillis() - lastUpdate > UPDATE_INTERVAL_MS) {
                    setLabel(selectedLabel, LOADING_ICON, format.format(count));
                    setLabel(sizeLabel, LOADING_ICON, Formatter.toHumanReadable(size));
                    lastUpdate = System.currentTimeMillis();
                }
            }
        }
        // A null icon removes the spinner, which marks the totals as final.
        setLabel(selectedLabel, null, format.format(count));
        setLabel(sizeLabel, null, Formatter.toHumanReadable(size));
    }

    /**
     * Sets a label's icon and text on the event thread, which paints the label.
     */
    private static void setLabel(final JLabel label, final ImageIcon icon, final String text) {
        // The walk runs on the worker thread, so Swing labels are changed only through the event
        // queue.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                label.setIcon(icon);
                label.setText(text);
            }
        });
    }
}
