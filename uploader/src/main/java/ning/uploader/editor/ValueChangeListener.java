package ning.uploader.editor;

/**
 * Receives a name and new value as display strings.
 */
public interface ValueChangeListener
{

	/**
	 * Invoked when a value changes.
	 * 
	 * @param name of the changed value
	 * @param newValue new value
	 */
	public void onValueChanged( String name, String newValue );
	
}
