/*
 * Lets callers set a control's value from a text string.
 */
package ning.uploader.editor;

public interface MutableComponent
{
	
	public void setText( String text );

}
