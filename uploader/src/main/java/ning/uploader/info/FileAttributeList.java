/*
 * A panel that lays out attribute rows with a GridBagLayout. Each row has a name cell that does
 * not grow and a value cell that takes the leftover width and ends the row. One constraints object
 * is changed before each add, and the fonts are applied only when a row is added.
 */
package ning.uploader.info;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class FileAttributeList extends JPanel {

    /**
     * Reused for every add; GridBagLayout copies the constraints when a component is added, so
     * later changes do not affect rows already placed.
     */
    private final GridBagConstraints c = new GridBagConstraints();
    private final AttributeComponentCreator componentCreator;
    private Font nameFont;
    private Font valueFont;

    public FileAttributeList(AttributeComponentCreator componentCreator, Insets insets) {
        super(new GridBagLayout());
        c.insets = insets;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.componentCreator = componentCreator;
    }

    public FileAttributeList(AttributeComponentCreator componentCreator) {
        // The default leaves two pixels on either side of each cell and none above or below.
        this(componentCreator, new Insets(0, 2, 0, 2));
    }

    /**
     * A null font leaves the created component's own font in place; rows added earlier keep
     * whatever font they had.
     */
    public void setFont(Font nameFont, Font valueFont) {
        this.nameFont = nameFont;
        this.valueFont = valueFont;
    }

    public void addComponent(String name, JComponent component) {
        c.ipadx = 5;
        c.weightx = 0;
        c.gridwidth = 1;
        // This name cell has no text value to go with it, so null is passed in its place.
        JComponent nameComponent = componentCreator.createNameComponent(name, null);
        if (nameFont != null)
            nameComponent.setFont(nameFont);
        add(nameComponent, c);

        c.ipadx = 0;
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        JComponent valueComponent = componentCreator.createValueComponent(name, component);
        if (valueFont != null)
            valueComponent.setFont(valueFont);
        add(valueComponent, c);
    }

    /**
     * Makes a row with a single cell across the full width; its padding and weight are whatever
     * the last add left, which is 0 and 1 after a named row.
     */
    public void addComponent(JComponent component) {
        c.gridwidth = GridBagConstraints.REMAINDER;
        JComponent valueComponent = componentCreator.createValueComponent(component);
        if (valueFont != null)
            valueComponent.setFont(valueFont);
        add(valueComponent, c);
        // Puts the row width back to one cell.
        c.gridwidth = 1;
    }


    public void addAttribute(String name, String value) {
        c.ipadx = 5;
        c.weightx = 0;
        c.gridwidth = 1;
        JComponent nameComponent = componentCreator.createNameComponent(name, value);
        if (nameFont != null)
            nameComponent.setFont(nameFont);
        add(nameComponent, c);

        c.ipadx = 0;
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        JComponent valueComponent = componentCreator.createValueComponent(name, value);
        if (valueFont != null)
            valueComponent.setFont(valueFont);
        add(valueComponent, c);
    }
}
