/*
 * Shows a horizontal row of radio buttons for one named value and reports the label of whichever
 * button becomes selected to its value-change listeners. All buttons share a ButtonGroup with one
 * hidden extra button, so selecting that hidden button clears the visible ones without any notice.
 * A selection can come from the user, from selectButton, or from setText, which picks a button by
 * its label. Each of these paths announces through the same item listener.
 */
package ning.uploader.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import ning.uploader.focus.TabFocus;

public class RadioButtonComponent extends JPanel implements ValueChangeAnnouncer, MutableComponent
{
	
	/**
	 * Carries the TabFocus type on an otherwise plain radio button.
	 */
	private class TabFocusRadioButton extends JRadioButton implements TabFocus
	{
		
		public TabFocusRadioButton( String choice )
		{
			super( choice );
		}
		
	}
	
	private final List<JRadioButton> buttons = new ArrayList<JRadioButton>();
	/**
	 * Never shown and not kept in buttons; it holds the group's selection only when none of the
	 * visible buttons should.
	 */
	private JRadioButton notSelected = new JRadioButton();
	private ButtonGroup group = new ButtonGroup();
	private final List<ValueChangeListener> listeners = new CopyOnWriteArrayList<ValueChangeListener>();
	
	public RadioButtonComponent( final String name, String defaultValue, String[] choices )
	{
		initialize( name, defaultValue, choices );
	}
	
	private void initialize( final String name, String defaultValue, String[] choices )
	{
		setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );
		
		for ( String choice : choices )
		{
			final JRadioButton button = new TabFocusRadioButton( choice );
			buttons.add( button );
			group.add( button );
			add( button );
			
			// Selected before the item listener is attached, so the default announces nothing.
			if ( choice.equals( defaultValue ) )
				button.setSelected( true );
			
			button.addItemListener( new ItemListener()
			{
				
				@Override
				public void itemStateChanged( ItemEvent itemEvent )
				{
					// An item event fires on selection and deselection only, not on hover or
					// press. Only a button that is now selected reports a value.
					if ( button.isSelected() )
					{
						for ( ValueChangeListener listener : listeners )
							listener.onValueChanged( name, button.getText() );
					}
				}
			});
			
			button.addFocusListener( new FocusListener()
			{
				
				@Override
				public void focusLost( FocusEvent focusEvent )
				{
				}
				
				@Override
				public void focusGained( FocusEvent focusEvent )
				{
					// The first JComponent ancestor is this panel, whose coordinates the button
					// bounds are in; scrollRectToVisible passes the rectangle up to any enclosing
					// viewport.
					for ( Component parent = button.getParent(); parent != null; parent = parent.getParent() )
					{
						if ( parent instanceof JComponent )
						{
							JComponent scrollable = (JComponent)parent;
							scrollable.scrollRectToVisible( button.getBounds() );
							break;
						}
					}
				}
			});
		}
		
		
		// hidden button in the same group, selecting it deselects all visible buttons
		notSelected.setVisible(false);
		group.add( notSelected );
	}
	
	public boolean isButtonSelected()
	{
		// True unless the hidden button holds the group's selection.
		return !notSelected.isSelected();
	}
	
	public void selectButton( int index )
	{
		// Throws IndexOutOfBoundsException for an index outside the choices; listeners are
		// notified if the selection changes.
		buttons.get( index ).setSelected( true );
	}
	
	public void deselectAll()
	{
		notSelected.setSelected( true );
	}
	
	@Override
	public void setFont( Font font )
	{
		super.setFont( font );
		
		// buttons is still null while JPanel construction calls these overrides, hence the guards
		// here and below.
		if ( buttons != null )
		{
			for ( JRadioButton c : buttons )
				c.setFont( font );
		}
		
		repaint();
	}
	
	@Override
	public void setBackground( Color background )
	{
		super.setBackground( background );
			
		if ( buttons != null )
		{
			for ( JRadioButton c : buttons )
				c.setBackground( background );
		}
		
		repaint();
	}
	
	@Override
	public void setOpaque( boolean opaque )
	{
		super.setOpaque( opaque );
		
		if ( buttons != null )
		{
			for ( JRadioButton c : buttons )
				c.setOpaque( opaque );
		}
		
		repaint();
	}
	
	@Override
	public void addValueChangeListener( ValueChangeListener listener )
	{
		listeners.add( listener );
	}

	@Override
	public void removeValueChangeListener( ValueChangeListener listener )
	{
		listeners.remove( listener );
	}

	@Override
	public void setText( String text )
	{
		for ( JRadioButton b : buttons )
		{
			// Exact label match. With no match nothing changes, and with duplicate labels the last
			// match ends up selected.
			if ( b.getText().equals( text ) )
			{
				if ( !b.isSelected() ) b.setSelected( true );
			}
		}
	}

}
