package ning.uploader.filebrowser;

import java.io.File;

/**
 * Listener interface to handle changes in the file navigation context.
 */
public interface DirectoryContextListener
{
	/**
	 * Called whenever the context of the browse changes.
	 * @param directory Location to which the user has navigated.
	 */
	void onDirectoryContextChanged(File directory);
}
