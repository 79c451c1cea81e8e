package ning.uploader.resources;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.ImageIcon;

import ning.uploader.icon.ScaledFileIcon;
import ning.uploader.icon.ScalingParameters;
import ning.uploader.logging.Logger;

/**
 * Creates a set of icons in a background thread, storing all created icons.
 */
public class IconCreator {
    /**
     * Cache key: one icon per file and scaling-parameter pair; either field may be null and still
     * compares equal.
     */
    private static class Key {
        private final File file;
        private final ScalingParameters params;

        public Key(File file, ScalingParameters params) {
            this.file = file;
            this.params = params;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Key key = (Key) o;

            if (file != null ? !file.equals(key.file) : key.file != null) return false;
            if (params != null ? !params.equals(key.params) : key.params != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = file != null ? file.hashCode() : 0;
            result = 31 * result + (params != null ? params.hashCode() : 0);
            return result;
        }
    }

    /**
     * Once we've created an icon, it calls back to the IconListener with the resulting icon.
     */
    public static interface IconListener {
        void iconUpdated(ImageIcon icon);
    }

    private static final Logger log = Logger.getLogger(IconCreator.class);

    /**
     * Lock order is always iconMap, then pendingListeners; taking them the other way elsewhere
     * could deadlock.
     */
    private final Map<Key, ImageIcon> iconMap = new HashMap<Key, ImageIcon>();
    private final Map<Key, List<IconListener>> pendingListeners = new HashMap<Key, List<IconListener>>();
    /**
     * Copy-on-write so getIcon can iterate while another thread registers parameters.
     */
    private final Set<ScalingParameters> registeredParameters = new CopyOnWriteArraySet<ScalingParameters>();
    /**
     * At most three icons are scaled at once; further requests queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);

    public void registerParameters(ScalingParameters params) {
        registeredParameters.add(params);
    }

    /**
     * Returns the cached icon if there is one; otherwise schedules its creation (and that of the icons for all
     * other registered parameters) in the background and returns the default icon. The listener is called from
     * the background thread once the icon is created.
     *
     * @param file          the File to scale
     * @param params        the ScalingParameters to use
     * @param defaultIcon   an ImageIcon to display while the real one is being created
     * @param errorIcon     an ImageIcon to display if the creation of the real icon fails
     * @param listener      the IconListener to call with the created icon once the creation is finished.
     *
     * @return the default image if a new icon has to be created, if not, the created icon
     */
    public ImageIcon getIcon(File file, ScalingParameters params, final ImageIcon defaultIcon,
                             final ImageIcon errorIcon, IconListener listener) {
        final Key key = new Key(file, params);
        boolean isPending;
        // Checking the cache and registering the listener under one lock means a finished icon is
        // either found here or its listener is still pending when notifyListeners runs, never
        // missed.
        synchronized(iconMap) {
            final ImageIcon icon = iconMap.get(key);
            if(icon != null) {
                return icon;
            }

            synchronized(pendingListeners) {
                List<IconListener> listeners = pendingListeners.get(key);
                // Only the first request for a key starts creation; later ones just add their
                // listener, so an icon is scaled once per key.
                if(listeners == null) {
                    listeners = new ArrayList<IconListener>();
                    pendingListeners.put(key, listeners);
                    isPending = false;
                } else {
                    isPending = true;
                }

                listeners.add(listener);
            }
        }

        // Work is submitted outside the locks so scaling never blocks callers of getIcon.
        if(!isPending) {
            createIcon(file, params, errorIcon);
            // Icons for every other registered parameter set are pre-built for the same file,
            // without listeners, so later requests hit the cache.
            for(ScalingParameters p : registeredParameters) {
                if(!p.equals(params)) {
                    createIcon(file, p, errorIcon);
                }
            }
        }

        // Returned even when the icon finishes quickly; the real one arrives only through the
        // listener.
        return defaultIcon;
    }

    private void createIcon(final File file, final ScalingParameters params, final ImageIcon errorIcon) {
        executor.submit(new Runnable() {
            public void run() {
                try {
                    final ImageIcon icon = new ScaledFileIcon(file, params);
                    log.debug("Notifying of icon creation");
                    notifyListeners(new Key(file, params), iconMap, icon);
                } catch(Exception e) {
                    log.warn(String.format("Icon creation failed for %s", file), e);
                    // A failure caches errorIcon under the key, so the file is not retried until
                    // clearCache.
                    notifyListeners(new Key(file, params), iconMap, errorIcon);
                }
            }
        });
    }

    /**
     * Notifies the listeners that asked for the icon of its creation.
     *
     * @param key     the Key that identifies the created icon
     * @param iconMap the Map to which we are adding our created icons
     * @param icon    the ImageIcon created
     */
    private void notifyListeners(Key key, Map<Key, ImageIcon> iconMap, ImageIcon icon) {
        List<IconListener> listeners;
        // Cache entry and listener removal happen atomically under both locks, matching getIcon's
        // order.
        synchronized(iconMap) {
            iconMap.put(key, icon);
            synchronized(pendingListeners) {
                listeners = pendingListeners.get(key);
                pendingListeners.remove(key);
            }
        }

        // Null for pre-built icons nobody asked for yet.
        if(listeners != null) {
            for(IconListener listener : listeners) {
                // Called on an executor thread, not the Swing event thread.
                listener.iconUpdated(icon);
            }
        }
    }

    /**
     * Clears the cached image icons.
     */
    public void clearCache() {
        synchronized(iconMap) {
            // Pending listeners are kept, so in-flight creations still notify and re-add their
            // icons.
            iconMap.clear();
        }
    }
}
