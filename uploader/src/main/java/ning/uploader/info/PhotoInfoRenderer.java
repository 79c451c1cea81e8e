/*
 * Adds a preview on top of the attribute list that the parent renderer builds, and picks it by
 * selection: instruction text when nothing is chosen, a thumbnail loaded in the background for one
 * file, and a shared batch or folder icon for several. Each add method puts its preview first and
 * then defers to the superclass, so the preview always sits above the inherited attributes. Every
 * preview is sized to the target width and height of the scaling parameters, so the area keeps one
 * size whichever case is shown.
 */
package ning.uploader.info;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.FileFilter;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import ning.uploader.icon.ScalingParameters;
import ning.uploader.resources.IconCreator;
import ning.uploader.resources.ResourceLoader;
import ning.uploader.resources.Strings;
import ning.uploader.swing.MultiLineLabel;

public class PhotoInfoRenderer extends DefaultFileInfoRenderer
{
    /**
     * Passed to the icon creator together with errorIcon for each single-file preview.
     */
    private final ImageIcon defaultIcon =
            new ImageIcon(ResourceLoader.getUrlFor("spinner.gif"));
    private final ImageIcon errorIcon =
            new ImageIcon(ResourceLoader.getUrlFor("file-photo.png"));
    private final ImageIcon batchIcon =
            new ImageIcon(ResourceLoader.getUrlFor("batch.png"));
    private final ImageIcon directoryIcon =
            new ImageIcon(ResourceLoader.getUrlFor("folder.png"));


    /**
     * One label is reused for every multi-file selection; addMultipleFileAttributes only swaps its
     * icon, so it is built once here.
     */
    private final JLabel batchPreview;
    private final MultiLineLabel emptyPreview;
    private final IconCreator iconCreator;
    private final ScalingParameters iconParams;
    /**
     * A 5 pixel bottom-only gap shared by the previews, separating each from the attributes below
     * it.
     */
    private final Border paddingBorder =
            BorderFactory.createEmptyBorder(0, 0, 5, 0);

    public PhotoInfoRenderer(FileFilter filter,
                             IconCreator iconCreator,
                             ScalingParameters iconParams)
    {
        super(filter);
        this.iconCreator = iconCreator;
        this.iconParams = iconParams;

        batchPreview = new JLabel();
        batchPreview.setHorizontalAlignment(JLabel.CENTER);
        batchPreview.setBorder(paddingBorder);
        batchPreview.setIcon(batchIcon);
        batchPreview.setPreferredSize(new Dimension(
                iconParams.getTargetWidth(),
                iconParams.getTargetHeight()));

        emptyPreview = new MultiLineLabel();
        emptyPreview.setText(Strings.SELECT_INSTRUCTIONS.get());
        // The font is derived from batchPreview's font, so batchPreview must be built before this
        // line.
        emptyPreview.setFont(batchPreview.getFont().deriveFont(Font.BOLD, 14));
        emptyPreview.setForeground(new Color(170, 170, 170, 255));
        emptyPreview.setLineSpacing(1.4f);
        emptyPreview.setBorder(paddingBorder);
        emptyPreview.setPreferredSize(new Dimension(
                iconParams.getTargetWidth(),
                iconParams.getTargetHeight()));
    }

    protected void addEmptyAttributes(FileAttributeList component)
    {
        component.addComponent(emptyPreview);
        super.addEmptyAttributes(component);
    }

    protected void addSingleFileAttributes(FileAttributeList component,
                                           final File file)
    {
        // Each single-file selection gets its own label, unlike batchPreview, so a late thumbnail
        // for an earlier file updates only that earlier label.
        final JLabel preview = new JLabel();
        preview.setHorizontalAlignment(JLabel.CENTER);
        preview.setBorder(paddingBorder);

        // The returned icon is shown at once; when the real thumbnail is ready the listener swaps
        // it in and repaints, on the event thread that runs this method, so always after it.
        preview.setIcon(iconCreator.getIcon(file,
                                            iconParams,
                                            defaultIcon,
                                            errorIcon,
                                            new IconCreator.IconListener()
        {
            public void iconUpdated(final ImageIcon icon)
            {
                // Hands the swap to the Swing event thread, because Swing components must be
                // changed there whatever thread calls iconUpdated.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        preview.setIcon(icon);
                        preview.repaint();
                    }
                });
            }
        }));
        preview.setPreferredSize(new Dimension(
                iconParams.getTargetWidth(),
                iconParams.getTargetHeight()));
        component.addComponent(preview);
        super.addSingleFileAttributes(component, file);

    }

    protected void addMultipleFileAttributes(FileAttributeList component,
                                             File... files)
    {
        // One directory among the files is enough for the folder icon: two photos and a folder
        // show folder.png, while three photos show batch.png.
        boolean hasDir = false;
        for (File f : files) {
            if (f.isDirectory()) {
                hasDir = true;
                break;
            }
        }
        batchPreview.setIcon(hasDir ? directoryIcon : batchIcon);
        component.addComponent(batchPreview);
        super.addMultipleFileAttributes(component, files);
    }
}
