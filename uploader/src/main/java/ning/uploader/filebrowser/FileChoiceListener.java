package ning.uploader.filebrowser;

import java.io.File;

/**
 * Listener interface to handle user selection of one or more files.
 */
public interface FileChoiceListener
{
	/**
	 * Called whenever the user chooses one or more files.
	 * @param files Files chosen by the user.
	 */
	void onFilesChosen(File ... files);
}
