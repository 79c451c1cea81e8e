/*
 * Keeps three listener lists (selection, choice and directory context) and fans each fired event
 * out to every listener of that kind in registration order. The lists are copy-on-write, so a
 * listener may add or remove listeners while an event is being delivered. That delivery pass keeps
 * iterating the snapshot it started with.
 */
package ning.uploader.filebrowser;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileListenerHandler {
    private final List<FileSelectionListener> selectionListeners;
    private final List<FileChoiceListener> choiceListeners;
    private final List<DirectoryContextListener> contextListeners;

    public FileListenerHandler() {
        selectionListeners = new CopyOnWriteArrayList<FileSelectionListener>();
        choiceListeners = new CopyOnWriteArrayList<FileChoiceListener>();
        contextListeners = new CopyOnWriteArrayList<DirectoryContextListener>();
    }

    /**
     * Every listener receives the same array instance, so if one listener changes its contents,
     * the later listeners see the change.
     */
    public void fireFileSelectionChanged(File ... files) {
        for (FileSelectionListener listener : selectionListeners) {
            listener.onFileSelectionChanged(files);
        }
    }

    public void fireFilesChosen(File ... files) {
        for (FileChoiceListener listener : choiceListeners) {
            listener.onFilesChosen(files);
        }
    }

    public void fireContextChanged(File context) {
        for (DirectoryContextListener listener : contextListeners) {
            listener.onDirectoryContextChanged(context);
        }
    }

    public void addSelectionListener(FileSelectionListener listener) {
        // Null is ignored. A listener added twice is notified twice, and one remove call drops a
        // single occurrence.
        if (listener != null) selectionListeners.add(listener);
    }

    public void removeSelectionListener(FileSelectionListener listener) {
        if (listener != null) selectionListeners.remove(listener);
    }

    public void addChoiceListener(FileChoiceListener listener) {
        if (listener != null) choiceListeners.add(listener);
    }

    public void removeChoiceListener(FileChoiceListener listener) {
        if (listener != null) choiceListeners.remove(listener);
    }

    public void addContextListener(DirectoryContextListener listener) {
        if (listener != null) contextListeners.add(listener);
    }

    public void removeContextListener(DirectoryContextListener listener) {
        if (listener != null) contextListeners.remove(listener);
    }
}
