package ning.uploader.model;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import ning.uploader.UploaderApplet;
import ning.uploader.icon.ScalingParameters;
import ning.uploader.model.property.Property;
import ning.uploader.resources.IconCreator;

/**
 * This class represents an item that is to be uploaded. It is composed of
 * a file that contains the data to be uploaded and a set of properties which
 * describe that item and should be included in the POST request.
 * Additionally, this class maintains a name field which is displayed in
 * various places in the user interface.
 */
public class UploadItem
{
    private String name;
    private File file;
    private boolean isImage;

    private ImageIcon defaultIcon;
    private ImageIcon errorIcon;

    private final UploaderApplet.Type type;
    /**
     * Insertion order is kept so POST parameters come out in the order the properties were first
     * set.
     */
    private final Map<Property,Object> properties =
            new LinkedHashMap<Property,Object>();

    /**
     * Display name from the file name: drop the last extension and turn underscores into spaces,
     * so "a_b.c.jpg" becomes "a b.c". A null file gives an empty name.
     */
    public static String generateNameForFile(File file)
    {
        String name = (file == null ? "" : file.getName());

        // Remove file extension
        int extensionIndex = name.lastIndexOf(".");
        if (extensionIndex != -1) {
            name = name.substring(0, extensionIndex);
        }

        // Replace all underscores with spaces
        name = name.replace('_', ' ');
        return name;
    }

    public UploadItem(UploaderApplet.Type type, File file, ImageIcon defaultIcon,
                      ImageIcon errorIcon, boolean isImage)
    {
        this(type, generateNameForFile(file), file, defaultIcon, errorIcon, isImage);
    }

    public UploadItem(UploaderApplet.Type type,
                      String name,
                      File file,
                      ImageIcon defaultIcon,
                      ImageIcon errorIcon,
                      boolean isImage)
    {
        this.type = type;
        this.name = name;
        this.file = file;
        this.isImage = isImage;
        this.defaultIcon = defaultIcon;
        this.errorIcon = errorIcon;
    }

    public UploaderApplet.Type getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public File getFile()
    {
        return file;
    }

    public void setFile(File file)
    {
        this.file = file;
    }

    public long getSize()
    {
        // Fails if no file is set.
        return file.length();
    }

    public boolean isImage()
    {
        return isImage;
    }

    public String toString()
    {
        return name;
    }

    /**
     * A missing or null value reads back as an empty string, never null.
     */
    public String get(Property property)
    {
        Object result = properties.get(property);
        return result == null ? "" : result.toString();
    }

    public <T> T get(Property property, Class<T> clazz)
    {
        Object result = properties.get(property);
        // Returns null for an absent property; throws ClassCastException if the stored value is
        // not of the asked type.
        return clazz.cast(result);
    }

    public void set(Property property, Object value)
    {
        // Rejects values whose class the property does not accept; null is always allowed and
        // clears the value to empty on POST.
        if (value != null && !property.isCompatibleWith(value.getClass())) {
            throw new ClassCastException(
                    String.format("Expected %s but got %s",
                                  property.getClazz(),
                                  value.getClass()));
        }
        properties.put(property, value);
    }

    /**
     * Gets a list of property values as postable parameters. All non-string
     * types are converted to a String's value. Null string values are
     * converted to empty string values.
     * @return a property-keyed map of values to be POSTed to the server.
     */
    public Map<String,String> getPostParameters()
    {
        Map<String,String> result = new LinkedHashMap<String,String>();
        for (Map.Entry<Property,Object> entry : properties.entrySet()) {
            Object value = entry.getValue();
            String postValue = "";
            if (value != null) {
                postValue = value.toString();
            }
            result.put(entry.getKey().getPostParameter(), postValue);
        }
        return result;
    }

    public ImageIcon getIcon(IconCreator creator,
                              ScalingParameters iconParams,
                              IconCreator.IconListener listener)
    {
        // Only image items get a generated thumbnail; others always show their fixed default icon
        // and the listener is never called.
        return isImage ? creator.getIcon(file,
                                         iconParams,
                                         defaultIcon,
                                         errorIcon,
                                         listener) : defaultIcon;
    }
}
