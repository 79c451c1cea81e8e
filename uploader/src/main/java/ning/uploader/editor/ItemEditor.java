/*
 * Builds a panel that edits one upload item: the constructor fills a FileAttributeList with rows
 * chosen by the item's type and places it beside a centered label that holds the item's icon and
 * name. Edits reported by the check boxes, the combo box, the radio group and the attribute
 * creator (when it announces values) all go through setValue. setValue turns a display name and
 * display text back into an item property and then tells this editor's own listeners. getValues
 * runs the same mapping in reverse. Background and opacity set on the editor are pushed to the
 * attribute list and the visibility radio group.
 */
package ning.uploader.editor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import ning.uploader.icon.ScalingParameters;
import ning.uploader.info.AttributeComponentCreator;
import ning.uploader.info.FileAttributeList;
import ning.uploader.model.UploadItem;
import ning.uploader.model.property.Downloadable;
import ning.uploader.model.property.License;
import ning.uploader.model.property.Property;
import ning.uploader.model.property.Visibility;
import ning.uploader.resources.IconCreator;
import ning.uploader.resources.Strings;
import ning.uploader.swing.FixedLayout;
import ning.uploader.swing.MultiLineLabel;

public class ItemEditor extends JPanel implements ValueChangeAnnouncer
{
	
	/**
	 * The item that setValue writes and that getValues and the row builders read; its type decides
	 * which rows exist.
	 */
	private final UploadItem item;
	/**
	 * Kept so the row builders can subscribe to it when it also implements ValueChangeAnnouncer.
	 */
	private final AttributeComponentCreator attributeCreator;
	
	private final FileAttributeList attributeList;
	private final MultiLineLabel label = new MultiLineLabel();
	
	/**
	 * Child controls that follow the editor's background and opacity; in the shown code only the
	 * visibility radio group is added here.
	 */
	private final List<JComponent> components = new ArrayList<JComponent>();
	/**
	 * Copy-on-write, so a listener may add or remove listeners while setValue is iterating without
	 * a ConcurrentModificationException.
	 */
	private final List<ValueChangeListener> listeners = new CopyOnWriteArrayList<ValueChangeListener>();
	
	/**
	 * Constructor. This version is used when we don't yet have an icon for the element.
	 * It will load the icon asynchronously using the supplied icon creator.
	 * 
	 * @param item item to edit
	 * @param creator icon creator to use for the image
	 * @param iconParams icon scaling parameters
	 * @param attributeCreator attribute component creator to use for complex changeable components
	 */
	public ItemEditor( UploadItem item, IconCreator creator, ScalingParameters iconParams, AttributeComponentCreator attributeCreator )
	{
		// Runs the full row and layout setup first. The setText call that follows raises the
		// label's line limit from 0 to 2 for a non-null name.
		this( item, iconParams, attributeCreator );
		setText( item.getName() );
				
		// The icon returned here may be provisional. The callback replaces it once the creator has
		// loaded the real image, on the event thread that builds the editor, so always after it.
		setIcon( item.getIcon( creator, iconParams, new IconCreator.IconListener()
		{
			
			@Override
			public void iconUpdated( final ImageIcon icon )
			{
				// Queues the swap on the Swing event thread whatever thread the creator calls back
				// on, because Swing components are meant to be changed only there.
				SwingUtilities.invokeLater( new Runnable()
				{
					public void run()
					{
						setIcon( icon );
					}
				} );
			}
		} ) );

	}
	
	/**
	 * Constructor. This version assumes that we have an icon for the element at hand.
	 * 
	 * @param item item to edit
	 * @param iconParams icon scaling parameters
	 * @param attributeCreator attribute component creator to use for complex changeable components
	 */
	public ItemEditor( UploadItem item, ScalingParameters iconParams, AttributeComponentCreator attributeCreator )
	{
		super( new FixedLayout( FixedLayout.Grow.HORIZONTAL ) );
		// An empty 5-pixel border on each side; these are the insets subtracted from the attribute
		// width in the layout callback.
		setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		
		this.item = item;
		this.attributeCreator = attributeCreator;
		this.attributeList = new FileAttributeList( attributeCreator );
		
		// propagate the inherited background and opacity to the attribute list
		this.setBackground( this.getBackground() );
		this.setOpaque( this.isOpaque() );
		
		// May be null when the look and feel defines no table header font; in that case the list
		// and label keep their fonts, and the null is still handed to the row builders.
		Font font = UIManager.getFont( "TableHeader.font" );
		if ( font != null )
			this.attributeList.setFont( font.deriveFont( Font.BOLD ), font );

		// Only photo, video and music items can be edited; any other type throws
		// IllegalArgumentException before the layout is built.
		switch( item.getType() )
		{
		case PHOTOS:
		case VIDEOS:
			addPhotoOrVideoItem( item, font );
			break;
		case MUSIC:
			addMusicItem( item, font );
			break;
		default:
			throw new IllegalArgumentException( String.format( "Don't know how to edit %s", item.getType() ) );
		}
		
		// Set after the rows exist; the icon-loading constructor later calls setText, which
		// changes this limit again.
		label.setMaximumLines( 0 );
		label.setAlignment( MultiLineLabel.Alignment.CENTER );
		if ( font != null )
			label.setFont( font.deriveFont( 10f ) );
		
		// Starting geometry: the list is 450 wide at x 0 with its preferred height, and the label
		// sits to its right, as wide as the icon target width and as tall as the list. Both
		// rectangles are mutated and returned by the callbacks below, not recreated.
		final Rectangle attributeRect = new Rectangle( 0, 0, 450, attributeList.getPreferredSize().height );
		final Rectangle labelRect = new Rectangle( attributeRect.x + attributeRect.width, 0, iconParams.getTargetWidth(), attributeRect.height );
		
		add( attributeList, new FixedLayout.DynamicRectangle()
		{
			@Override
			public Rectangle getRectangle()
			{
				Insets insets = getInsets();
				// Recomputed on every query so the list takes all width the label does not. For
				// example, an editor width of 600, an icon target width of 120 and the 5-pixel
				// insets give 600 - 120 - 5 - 5 = 470.
				attributeRect.width = ItemEditor.this.getWidth() - labelRect.width - insets.left - insets.right;
				attributeRect.height = attributeList.getPreferredSize().height;
				
				return attributeRect;
			}
		});
		
		// Transparent so the editor's background shows behind the icon and name.
		label.setOpaque( false );
		add( label, new FixedLayout.DynamicRectangle()
		{
			
			@Override
			public Rectangle getRectangle()
			{
				// Reads the width last written by the attribute list's callback, so with the
				// numbers above the label starts at x 470. Its height stays the one fixed at
				// construction.
				labelRect.x = attributeRect.x + attributeRect.width;
				return labelRect;
			}
		});
		
	}
	
	/**
	 * Pass-throughs for rows that callers add after construction; this editor registers no
	 * listener on them.
	 */
	public void addAttribute( String attribute, String value )
	{
		attributeList.addAttribute( attribute, value );
	}
	
	public void addComponent( String name, JComponent component )
	{
		attributeList.addComponent( name, component );
	}
	
	public void addComponent( JComponent component )
	{
		attributeList.addComponent( component );
	}
	
	/**
	 * Set the icon for this title.
	 * 
	 * @param icon image to use
	 */
	public void setIcon( ImageIcon icon )
	{
		label.setIcon( icon );
		repaint();
	}
	
	/**
	 * Set the icon name for this title.
	 * 
	 * @param text text to use
	 */
	public void setText( String text )
	{
		// A null name leaves the limit of 0 set at construction; any other text, empty included,
		// gets a limit of 2.
		label.setMaximumLines( text == null ? 0 : 2 );
		label.setText( text );
		repaint();
	}
	
	@Override
	public void setBackground( Color background )
	{
		// JPanel construction can run this override before attributeList and components are
		// assigned, which is what the null checks cover.
		super.setBackground( background );
			
		if ( attributeList != null ) attributeList.setBackground( background );
		if ( components != null )
		{
			for ( JComponent c : components )
				c.setBackground( background );
		}

		repaint();
	}
	
	@Override
	public void setOpaque( boolean opaque )
	{
		// Same null guards as setBackground, for calls that arrive before the fields are set.
		super.setOpaque( opaque );
		
		if ( attributeList != null ) attributeList.setOpaque( opaque );
		if ( components != null )
		{
			for ( JComponent c : components )
				c.setOpaque( opaque );
		}

		repaint();
	}

	@Override
	public void addValueChangeListener(ValueChangeListener listener)
	{
		listeners.add( listener );
	}

	@Override
	public void removeValueChangeListener(ValueChangeListener listener)
	{
		listeners.remove( listener );
	}
	
	/**
	 * Changes the value for the specified attribute name (and sets it in the item being edited if it's
	 * a basic property).
	 * 
	 * @param name of the attribute to change
	 * @param value new value
	 */
	public void setValue( String name, String value )
	{
		// Names are the localized display names used as row labels and are compared with equals,
		// so a null name throws NullPointerException. An unknown name changes nothing on the item
		// but is still passed to listeners.
		if ( name.equals( Strings.TITLE_PROPERTY.get() ) )
		{
			item.set( Property.TITLE, value );
		}
		else if ( name.equals( Strings.DESCRIPTION_PROPERTY.get() ) )
		{
			item.set( Property.DESCRIPTION, value );
		}
		else if ( name.equals( Strings.TAGS_PROPERTY.get() ) )
		{
			item.set( Property.TAGS, value );
		}
		else if ( name.equals( Strings.ARTIST_PROPERTY.get() ) )
		{
			item.set( Property.ARTIST, value );
		}
		else if ( name.equals( Strings.ALBUM_PROPERTY.get() ) )
		{
			item.set( Property.ALBUM, value );
		}
		else if ( name.equals( Strings.ENABLE_DOWNLOAD_LINK_PROPERTY.get() ) )
		{
			// Boolean.valueOf gives true only for "true" in any case; anything else, null
			// included, becomes false before it is turned into a Downloadable.
			item.set( Property.ENABLE_DOWNLOAD_LINK, Downloadable.valueOf( Boolean.valueOf( value ).booleanValue() ) );
		}
		else if ( name.equals( Strings.ENABLE_PROFILE_USAGE_PROPERTY.get() ) )
		{
			item.set( Property.ENABLE_PROFILE_USAGE, Boolean.valueOf( value ) );
		}
		else if ( name.equals( Strings.LICENSE_PROPERTY.get() ) )
		{
			// The combo box reports its display text. Creative Commons entries are compared after
			// formatting with the configured version, exactly as the box builds them, so the two
			// lists must stay in step. Text matching no entry leaves the license unchanged.
			if ( value.equals( Strings.SELECT_LICENSE.get() ) )
			{
				item.set( Property.LICENSE, License.NONE );
			}
			else if ( value.equals( Strings.COPYRIGHT.get() ) )
			{
				item.set( Property.LICENSE, License.COPYRIGHT );
			}
			else if ( value.equals( Strings.CC_BY_X.get( Strings.CREATIVE_COMMONS_VERSION.get() ) ) )
			{
				item.set( Property.LICENSE, License.CC_BY_X );
			}
			else if ( value.equals( Strings.CC_BY_SA_X.get( Strings.CREATIVE_COMMONS_VERSION.get() ) ) )
			{
				item.set( Property.LICENSE, License.CC_BY_SA_X );
			}
			else if ( value.equals( Strings.CC_BY_ND_X.get( Strings.CREATIVE_COMMONS_VERSION.get() ) ) )
			{
				item.set( Property.LICENSE, License.CC_BY_ND_X );
			}
			else if ( value.equals( Strings.CC_BY_NC_X.get( Strings.CREATIVE_COMMONS_VERSION.get() ) ) )
			{
				item.set( Property.LICENSE, License.CC_BY_NC_X );
			}
			else if ( value.equals( Strings.CC_BY_NC_SA_X.get( Strings.CREATIVE_COMMONS_VERSION.get() ) ) )
			{
				item.set( Property.LICENSE, License.CC_BY_NC_SA_X );
			}
			else if ( value.equals( Strings.CC_BY_NC_ND_X.get( Strings.CREATIVE_COMMONS_VERSION.get() ) ) )
			{
				item.set( Property.LICENSE, License.CC_BY_NC_ND_X );
			}
			else if ( value.equals( Strings.PUBLIC_DOMAIN.get() ) )
			{
				item.set( Property.LICENSE, License.PUBLIC_DOMAIN );
			}
			else if ( value.equals( Strings.OTHER.get() ) )
			{
				item.set( Property.LICENSE, License.OTHER );
			}
		}
		else if ( name.equals( Strings.VIEWABLE_BY_PROPERTY.get() ) )
		{
			// Radio buttons report their labels, which are these same strings; text matching none
			// of the three leaves visibility unchanged.
			if ( value.equals( Strings.VIEWABLE_BY_EVERYONE.get() ) )
			{
				item.set( Property.VISIBILITY, Visibility.ALL );
			}
			else if ( value.equals( Strings.VIEWABLE_BY_FRIENDS.get() ) )
			{
				item.set( Property.VISIBILITY, Visibility.FRIENDS );
			}
			else if ( value.equals( Strings.VIEWABLE_BY_ME.get() ) )
			{
				item.set( Property.VISIBILITY, Visibility.ME );
			}
		}
		
		// Listeners hear every call, matched or not, after the item has been updated.
		for ( ValueChangeListener listener : listeners )
			listener.onValueChanged( name, value );

	}
	
	/**
	 * Creates a map with the current values of various attributes of the UploadItem.
	 * 
	 * @return current values of the item's properties
	 */
	public Map<String, String> getValues()
	{
		// Keys are the same display names setValue accepts, and license and visibility are turned
		// into the same display text the controls show.
		Map<String, String> result = new HashMap<String, String>();
		
		switch( item.getType() )
		{
		case PHOTOS:
		case VIDEOS:
			result.put( Strings.TITLE_PROPERTY.get(), item.get( Property.TITLE ) );
			result.put( Strings.DESCRIPTION_PROPERTY.get(), item.get( Property.DESCRIPTION ) );
			result.put( Strings.TAGS_PROPERTY.get(), item.get( Property.TAGS ) );
			result.put( Strings.VIEWABLE_BY_PROPERTY.get(), getViewableBy( item.get( Property.VISIBILITY ) ) );
			break;
		case MUSIC:
			result.put( Strings.TITLE_PROPERTY.get(), item.get( Property.TITLE ) );
			result.put( Strings.ARTIST_PROPERTY.get(), item.get( Property.ARTIST ) );
			result.put( Strings.ALBUM_PROPERTY.get(), item.get( Property.ALBUM ) );
			// These two are the item's raw string forms, not display text, unlike license and
			// visibility.
			result.put( Strings.ENABLE_DOWNLOAD_LINK_PROPERTY.get(), item.get( Property.ENABLE_DOWNLOAD_LINK ) );
			result.put( Strings.ENABLE_PROFILE_USAGE_PROPERTY.get(), item.get( Property.ENABLE_PROFILE_USAGE ) );
			result.put( Strings.LICENSE_PROPERTY.get(), getLicenseDescription( item.get( Property.LICENSE ) ) );
			break;
		// For any other type the map stays empty.
		default:
			break;
		}
		
		return result;
	}
	
	/**
	 * Inverse of setValue's visibility branch: ME and FRIENDS map to their labels, and any other
	 * string maps to the everyone label. A null argument throws NullPointerException.
	 */
	private String getViewableBy( String visibility )
	{
		if ( visibility.equals( Visibility.ME.toString() ) )
		{
			return Strings.VIEWABLE_BY_ME.get();
		}
		else if ( visibility.equals( Visibility.FRIENDS.toString() ) )
		{
			return Strings.VIEWABLE_BY_FRIENDS.get();
		}
		else
			return Strings.VIEWABLE_BY_EVERYONE.get();
	}
	
	/**
	 * Matches the stored license string against each License's toString. Unknown strings fall back
	 * to the same select-license text as NONE; null throws NullPointerException.
	 */
	private String getLicenseDescription( String url )
	{
		if ( url.equals( License.NONE.toString() ) )
		{
			return Strings.SELECT_LICENSE.get();
		}
		else if ( url.equals( License.COPYRIGHT.toString() ) )
		{
			return Strings.COPYRIGHT.get();
		}
		else if ( url.equals( License.CC_BY_X.toString() ) )
		{
			return Strings.CC_BY_X.get( Strings.CREATIVE_COMMONS_VERSION.get() );
		}
		else if ( url.equals( License.CC_BY_SA_X.toString() ) )
		{
			return Strings.CC_BY_SA_X.get( Strings.CREATIVE_COMMONS_VERSION.get() );
		}
		else if ( url.equals( License.CC_BY_ND_X.toString() ) )
		{
			return Strings.CC_BY_ND_X.get( Strings.CREATIVE_COMMONS_VERSION.get() );
		}
		else if ( url.equals( License.CC_BY_NC_X.toString() ) )
		{
			return Strings.CC_BY_NC_X.get( Strings.CREATIVE_COMMONS_VERSION.get() );
		}
		else if ( url.equals( License.CC_BY_NC_SA_X.toString() ) )
		{
			return Strings.CC_BY_NC_SA_X.get( Strings.CREATIVE_COMMONS_VERSION.get() );
		}
		else if ( url.equals( License.CC_BY_NC_ND_X.toString() ) )
		{
			return Strings.CC_BY_NC_ND_X.get( Strings.CREATIVE_COMMONS_VERSION.get() );
		}
		else if ( url.equals( License.PUBLIC_DOMAIN.toString() ) )
		{
			return Strings.PUBLIC_DOMAIN.get();
		}
		else if ( url.equals( License.OTHER.toString() ) )
		{
			return Strings.OTHER.get();
		}
		else
			return Strings.SELECT_LICENSE.get();
	}
	
	private void addVisibilityRadioGroup( Font font, ValueChangeListener listener )
	{
		// Preselects the label that matches the item's current visibility; the three choices are
		// the strings setValue's visibility branch expects.
		RadioButtonComponent buttons = new RadioButtonComponent( Strings.VIEWABLE_BY_PROPERTY.get(), getViewableBy( item.get( Property.VISIBILITY ) ), 
				new String[] { Strings.VIEWABLE_BY_EVERYONE.get(), Strings.VIEWABLE_BY_FRIENDS.get(), Strings.VIEWABLE_BY_ME.get() } );
		buttons.setFont( font );
		attributeList.addComponent( Strings.VIEWABLE_BY_PROPERTY.get(), buttons );
		// Registered so that later background and opacity changes on the editor reach these
		// buttons.
		components.add( buttons );
		// Attached after the default is selected, so building the group announces nothing.
		buttons.addValueChangeListener( listener );
	}
	
	private void addPhotoOrVideoItem( UploadItem item, Font font )
	{
		// Routes each reported change into setValue, which updates the item and then notifies this
		// editor's listeners.
		ValueChangeListener listener = new ValueChangeListener()
		{
			
			@Override
			public void onValueChanged( String name, String newValue )
			{
				setValue( name, newValue );
			}
		};
		
		// Text rows show the current values; this method attaches no listener to them.
		attributeList.addAttribute( Strings.TITLE_PROPERTY.get(), item.get( Property.TITLE ) );
		attributeList.addAttribute( Strings.DESCRIPTION_PROPERTY.get(), item.get( Property.DESCRIPTION ) );
		attributeList.addAttribute( Strings.TAGS_PROPERTY.get(), item.get( Property.TAGS ) );
		addVisibilityRadioGroup( font, listener );


		// Lets components made by the attribute creator report edits through the same setValue
		// path.
		if ( attributeCreator instanceof ValueChangeAnnouncer )
			( (ValueChangeAnnouncer)attributeCreator ).addValueChangeListener( listener );
		
	}
	
	private void addMusicItem( UploadItem item, Font font )
	{
		ValueChangeListener listener = new ValueChangeListener()
		{
			
			@Override
			public void onValueChanged( String name, String newValue )
			{
				setValue( name, newValue );
			}
		};
		
		attributeList.addAttribute( Strings.TITLE_PROPERTY.get(), item.get( Property.TITLE ) );
		attributeList.addAttribute( Strings.ARTIST_PROPERTY.get(), item.get( Property.ARTIST ) );
		attributeList.addAttribute( Strings.ALBUM_PROPERTY.get(), item.get( Property.ALBUM ) );
		
		// only add a check box for the download link if downloadable isn't prohibited in the network
		
		if ( item.get( Property.ENABLE_DOWNLOAD_LINK, Downloadable.class ) != Downloadable.PROHIBITED_IN_NETWORK )
		{
			CheckBoxComponent enableDownloadLinkCheckBox = new CheckBoxComponent( Strings.ENABLE_DOWNLOAD_LINK_PROPERTY.get() );
			enableDownloadLinkCheckBox.addValueChangeListener( listener );
			enableDownloadLinkCheckBox.setFont( font );
			// Boolean.valueOf on the stored string leaves the box unchecked for anything but
			// "true" in any case.
			enableDownloadLinkCheckBox.setSelected( Boolean.valueOf( item.get( Property.ENABLE_DOWNLOAD_LINK ) ) );
			attributeList.addComponent( "", enableDownloadLinkCheckBox );
		}
		
		CheckBoxComponent enableProfileUsageCheckBox = new CheckBoxComponent( Strings.ENABLE_PROFILE_USAGE_PROPERTY.get() );
		enableProfileUsageCheckBox.addValueChangeListener( listener );
		enableProfileUsageCheckBox.setFont( font );
		enableProfileUsageCheckBox.setSelected( Boolean.valueOf( item.get( Property.ENABLE_PROFILE_USAGE ) ) );
		attributeList.addComponent( "", enableProfileUsageCheckBox );
		
		// Entry texts must equal the ones setValue and getLicenseDescription compare against,
		// including the formatted Creative Commons version.
		ComboBoxComponent licenseBox = new ComboBoxComponent( Strings.LICENSE_PROPERTY.get(), 
				new String[] { Strings.SELECT_LICENSE.get(), Strings.COPYRIGHT.get(), Strings.CC_BY_X.get( Strings.CREATIVE_COMMONS_VERSION.get() ),
							   Strings.CC_BY_SA_X.get( Strings.CREATIVE_COMMONS_VERSION.get() ), Strings.CC_BY_ND_X.get( Strings.CREATIVE_COMMONS_VERSION.get() ),
							   Strings.CC_BY_NC_X.get( Strings.CREATIVE_COMMONS_VERSION.get() ), Strings.CC_BY_NC_SA_X.get( Strings.CREATIVE_COMMONS_VERSION.get() ),
							   Strings.CC_BY_NC_ND_X.get( Strings.CREATIVE_COMMONS_VERSION.get() ), Strings.PUBLIC_DOMAIN.get(), Strings.OTHER.get() } );
		licenseBox.setFont( font );
		// Selected before the listener is attached, so the initial selection does not call
		// setValue.
		licenseBox.setSelectedItem( getLicenseDescription( item.get( Property.LICENSE ) ) );
		licenseBox.addValueChangeListener( listener );
		attributeList.addComponent( Strings.LICENSE_PROPERTY.get(), licenseBox );

		if ( attributeCreator instanceof ValueChangeAnnouncer )
			( (ValueChangeAnnouncer)attributeCreator ).addValueChangeListener( listener );
		
	}

}
