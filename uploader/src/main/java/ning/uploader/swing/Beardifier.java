/*
 * Lets the user paint short, randomly scattered curved strokes directly onto a BufferedImage while
 * a canvas shows that image scaled to fit. A mouse press either picks a colour from the image
 * (with Shift) or paints one stroke, then registers a drag listener that keeps painting until
 * release. The slider sets the size used by every stroke. getImageRect and convertCanvasToImage
 * share the same fit calculation, so paint lands under the pointer. attach installs the panel as
 * the glass pane of the nearest root pane container, and detach puts the previous glass pane back.
 */
package ning.uploader.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.RootPaneContainer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Paints beards on images.
 */
public class Beardifier extends JPanel {

    /**
     * Strokes are drawn through imageGraphics onto this image itself, so the caller's image is
     * changed rather than a copy.
     */
    private final BufferedImage image;
    private final Graphics2D imageGraphics;
    private final JComponent canvas;
    private final Random rand = new Random();
    /**
     * Radius in image pixels for each stroke's control points, and 1.5 times it for scatter around
     * the pointer; rand.nextInt needs it positive, which the slider's minimum of 2 keeps.
     */
    private int size = 15;
    /**
     * Scratch array reused by randomBrightness for the hue, saturation and brightness of the
     * current colour.
     */
    private float[] hsb = new float[3];
    /**
     * Base stroke colour; a Shift-click replaces it with the colour of an image pixel.
     */
    private Color color = new Color(0xA7853C);

    /**
     * Set by attach and cleared by detach; a non-null value means this panel is currently the
     * glass pane.
     */
    private RootPaneContainer rootPane = null;
    private Component oldGlassPane = null;
    
    public Beardifier(final BufferedImage image) {
        super(new BorderLayout(), true);

        this.image = image;
        this.imageGraphics = image.createGraphics();
        imageGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Paints white first and then the image into getImageRect, so the margins left by the
        // aspect-ratio fit show as white bands.
        canvas = new JComponent() {
            @Override
            protected void paintComponent(Graphics graphics) {
                Graphics2D g2 = (Graphics2D)graphics;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                int width = getWidth(), height = getHeight();
                g2.setColor(Color.WHITE);
                g2.fillRect(0, 0, width, height);

                Rectangle bounds = getImageRect();
                g2.drawImage(image, bounds.x, bounds.y, bounds.width, bounds.height, null);
            }
        };

        // Each drag event paints one stroke around a random point within the scatter radius of the
        // pointer, in image coordinates; with size 15 that radius is (int)22.5 = 22, so nextInt
        // gives offsets from 0 to 21.
        final MouseMotionAdapter motionAdapter = new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent event) {
                for (int i = 0; i < 1; ++i) {
                    Point p = randomPointAround(convertCanvasToImage(event.getPoint()), (int)(1.5*size));
                    imageGraphics.setColor(randomBrightness(color));
                    imageGraphics.draw(createHair(p, size));
                    // Only the canvas needs repainting, because the stroke is already part of the
                    // image.
                    canvas.repaint();
                }
            }
        };

        canvas.setDoubleBuffered(true);
        canvas.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                // Shift-click picks the beard colour from the image pixel under the pointer
                // instead of painting. A click in the white band maps outside the image and picks
                // nothing.
                if ((event.getModifiers() & MouseEvent.SHIFT_MASK) != 0) {
                    Point p = convertCanvasToImage(event.getPoint());
                    if (new Rectangle(image.getWidth(), image.getHeight()).contains(p)) color = new Color(image.getRGB(p.x, p.y));
                } else {
                    // Paints at the press point at once, then listens for drags; the listener
                    // exists only between press and release, so plain mouse moves paint nothing.
                    motionAdapter.mouseDragged(event);

                    canvas.addMouseMotionListener(motionAdapter);
                }
            }

            @Override
            public void mouseReleased(MouseEvent event) {
                canvas.removeMouseMotionListener(motionAdapter);
            }
        });

        final JSlider slider = new JSlider(JSlider.VERTICAL, 2, 50, size);
        slider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                size = slider.getValue();
            }
        });
        
        JButton close = new JButton("close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                detach();
            }
        });
        
        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(new JLabel("Congratutalations, Alex Sample!"), BorderLayout.CENTER);
        topPanel.add(close, BorderLayout.EAST);
        
        add(topPanel, BorderLayout.NORTH);
        add(canvas, BorderLayout.CENTER);
        add(slider, BorderLayout.EAST);
    }

    // Remember the previous glass pane so detach() can restore it.
    public void attach(Component c) {
    	// Walks up the parent chain to the first RootPaneContainer; if none is found, nothing
    	// changes and the panel stays detached.
    	while (c != null && !(c instanceof RootPaneContainer))
    		c = c.getParent();
    	if (c != null) {
    		rootPane = (RootPaneContainer)c;
    		oldGlassPane = rootPane.getGlassPane();
    		rootPane.setGlassPane(this);
    		setVisible(true);
    	}
    }
    
    public void detach() {
    	if (rootPane != null) {
    		// setGlassPane can change the visibility of the pane being installed, so the old
    		// pane's visibility is captured first and reapplied afterwards.
    		boolean visible = oldGlassPane.isVisible();
    		rootPane.setGlassPane(oldGlassPane);
    		oldGlassPane.setVisible(visible);
    		rootPane = null;
    	}
    }

    /**
     * Fits the image into the canvas, keeping its aspect ratio, and centres it. The test asks
     * whether scaling to full width would overflow the height: a 400x200 image on a 300x300 canvas
     * gives 200*300/400 = 150, which is not over 300, so the image becomes 300x150 at (0, 75).
     */
    private Rectangle getImageRect() {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();

        if (imageHeight*width/imageWidth > height) {
            imageWidth = (int)(imageWidth*((double)height/imageHeight));
            imageHeight = height;
        } else {
            imageHeight = (int)(imageHeight*((double)width/imageWidth));
            imageWidth = width;
        }

        return new Rectangle((width - imageWidth)/2, (height - imageHeight)/2, imageWidth, imageHeight);
    }

    /**
     * Reverses getImageRect by subtracting the offset and scaling by image size over displayed
     * size, where displayed size is the canvas size minus both equal margins. In the example
     * above, canvas point (150, 150) maps to (150*400/300, 75*200/150) = (200, 100), the image
     * centre; points in the white bands map outside the image.
     */
    private Point convertCanvasToImage(Point canvasPoint) {
        Rectangle bounds = getImageRect();
        return new Point(
                (canvasPoint.x - bounds.x)*image.getWidth()/(canvas.getWidth() - 2*bounds.x),
                (canvasPoint.y - bounds.y)*image.getHeight()/(canvas.getHeight() - 2*bounds.y));
    }

    /**
     * A stroke is one cubic Bezier whose start, two control points and end are each scattered
     * independently within size of p.
     */
    private GeneralPath createHair(Point p, int size) {
        GeneralPath path = new GeneralPath();

        Point p1 = randomPointAround(p, size);
        Point p2 = randomPointAround(p, size);
        Point p3 = randomPointAround(p, size);
        Point p4 = randomPointAround(p, size);

        path.moveTo(p1.x, p1.y);
        path.curveTo(p2.x, p2.y, p3.x, p3.y, p4.x, p4.y);
        return path;
    }

    /**
     * Picks a distance in [0, size) and an angle in [0, 2π), so points fall inside a disc of
     * radius size around p; coordinates are truncated to int.
     */
    private Point randomPointAround(Point p, int size) {
        int radius = rand.nextInt(size);
        double angle = rand.nextDouble()*2*Math.PI;
        return new Point((int)(p.x + radius*Math.cos(angle)), (int)(p.y + radius*Math.sin(angle)));
    }

    /**
     * Keeps hue and saturation and scales brightness by a random factor in [0.5, 1). It also picks
     * an alpha from 127 to 190, so overlapping strokes build up a varied, semi-transparent
     * texture.
     */
    private Color randomBrightness(Color c) {
        Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), hsb);
        hsb[2] *= (rand.nextFloat()/2 + 0.5);
        int rgb = Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);
        return new Color((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, 127 + rand.nextInt(64));
    }
}
