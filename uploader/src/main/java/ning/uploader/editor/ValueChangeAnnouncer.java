/*
 * Lets listeners subscribe to and unsubscribe from named value changes.
 */
package ning.uploader.editor;

public interface ValueChangeAnnouncer
{
	
	public void addValueChangeListener( ValueChangeListener listener );
	public void removeValueChangeListener( ValueChangeListener listener );

}
