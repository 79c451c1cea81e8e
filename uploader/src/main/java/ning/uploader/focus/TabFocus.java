package ning.uploader.focus;

/**
 * An interface to mark components as part of the tab focus cycle
 */
public interface TabFocus {
}
