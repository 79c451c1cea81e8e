package ning.uploader.filebrowser;

import java.io.File;

/**
 * Listener interface to handle changes in the files selected for upload
 * (without closing the browse window).
 */
public interface FileSelectionListener
{
	/**
	 * Called whenever the user changes his file selection in the browser.
	 * @param files Files currently selected by the user.
	 */
	void onFileSelectionChanged(File ... files);
}
