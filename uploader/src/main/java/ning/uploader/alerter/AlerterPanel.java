/*
 * Shows alerts one at a time in a glass pane that dims the window beneath and keeps mouse events
 * and drops from reaching it. Each info, warning, error or status call wraps its text in an Alert
 * and hands it to a single worker thread. The worker waits on the glassPanel monitor until no
 * alert is current, claims the slot, and then the event thread fills in colors, texts and buttons
 * and shows the pane. A button, Enter, Escape or the returned Popup closes it, which clears
 * current and wakes the worker so the next queued alert can show. The Popup also updates the
 * shared progress bar, title and message.
 */
package ning.uploader.alerter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import ning.uploader.resources.Strings;

/**
 * Glasspane alerts panel.
 */
public class AlerterPanel implements Alerter
{
    /**
     * Constructor order is header bright top and bottom, header dark top and bottom, then body top
     * and bottom; each of the four sets gives one alert kind its look.
     */
    private Background infoBackground = new Background(
            new Color(0x99CC00),
            new Color(0xACD52F),
            new Color(0x88BB00),
            new Color(0x98CB00),
            new Color(0xE5FFCC),
            new Color(0xCCFF99));

    private Background warningBackground = new Background(
            new Color(0xFFCC00),
            new Color(0xFFD52F),
            new Color(0xF7BB00),
            new Color(0xFECB00),
            new Color(0xFFFFCC),
            new Color(0xFFFF99));

    private Background errorBackground = new Background(
            new Color(0xFF0000),
            new Color(0xFF2F2F),
            new Color(0xEE0000),
            new Color(0xFE0000),
            new Color(0xFFDDDD),
            new Color(0xFFBBBB));

    private Background statusBackground = new Background(
            new Color(0x888888),
            new Color(0x777777),
            new Color(0x686868),
            new Color(0x555555),
            new Color(0xDDDDDD),
            new Color(0xFFFFFF));

    /**
     * Besides being the overlay, glassPanel is the lock and wait/notify monitor guarding current
     * and every Alert's close flag.
     */
    private final JPanel glassPanel;
    private final JPanel actionPanel;
    /**
     * A single worker means queued alerts are taken in submission order and only one of them waits
     * for the slot at a time.
     */
    private final ExecutorService executor;

    private final JTextArea titleText;
    private final JTextArea messageText;
    private final ProgressBar progressBar;

    /**
     * Null when nothing is showing; the worker sets it and close() clears it, both while holding
     * the glassPanel lock.
     */
    private Alert current;
    /**
     * Read by both painters on every repaint, and replaced on the event thread with the shown
     * alert's set before the pane becomes visible.
     */
    private Background background = infoBackground;

    /**
     * Background gradient colors.
     */
    private static class Background
    {
        private Color headerBrightTop;
        private Color headerBrightBottom;
        private Color headerDarkTop;
        private Color headerDarkBottom;
        private Color bodyTop;
        private Color bodyBottom;

        private Background(Color headerBrightTop, Color headerBrightBottom, Color headerDarkTop, Color headerDarkBottom, Color bodyTop, Color bodyBottom)
        {
            this.headerBrightTop = headerBrightTop;
            this.headerBrightBottom = headerBrightBottom;
            this.headerDarkTop = headerDarkTop;
            this.headerDarkBottom = headerDarkBottom;
            this.bodyTop = bodyTop;
            this.bodyBottom = bodyBottom;
        }

        public void drawHeader(Graphics g, Component c)
        {
            int width = c.getWidth();
            int height = c.getHeight();
            // The header splits at 45% of its height; for a 40-pixel title, split is 45 * 40 / 100
            // = 18, so the bright gradient covers rows 0 to 17 and the dark one the rest.
            int split = 45 * height / 100;

            // Drawing goes through a copy of the Graphics so the changed paint does not carry over
            // to the caller; the copy is disposed at the end.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setPaint(new GradientPaint(0, 0, headerBrightTop, 0, split, headerBrightBottom));
            g2.fillRect(0, 0, width, split);
            g2.setPaint(new GradientPaint(0, split, headerDarkTop, 0, height, headerDarkBottom));
            g2.fillRect(0, split, width, height);
            g2.dispose();
        }

        public void drawBody(Graphics g, Component c)
        {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setBackground(bodyBottom);
            // The gradient spans a fixed 100 pixels; GradientPaint built this way is acyclic, so
            // anything below y = 100 is filled with bodyBottom.
            g2.setPaint(new GradientPaint(0, 0, bodyTop, 0, 100, bodyBottom));
            g2.fillRect(0, 0, c.getWidth(), c.getHeight());
            g2.setColor(headerDarkBottom);
            // The outline sits one pixel inside the width and height so its right and bottom edges
            // fall within the component.
            g2.drawRect(0, 0, c.getWidth() - 1, c.getHeight() - 1);
            g2.dispose();
        }
    }

    /**
     * Queued alert and its close state.
     */
    private static class Alert
    {
        private Background background;
        private String title;
        private String message;
        private Choices choices;
        private Callback callback;
        /**
         * Popup.close can set this before the worker reaches the alert, so the alert is dropped
         * without ever being shown.
         */
        private boolean close = false;

        public Alert(Background background, String title, String message, Choices choices, Callback callback)
        {
            this.background = background;
            this.title = title;
            this.message = message;
            this.choices = choices;
            this.callback = callback;
        }
    }

    public AlerterPanel(RootPaneContainer container)
    {
        final JPanel innerPanel = new JPanel(new BorderLayout());
        glassPanel = new JPanel(new GridBagLayout())
        {
            @Override
            public void paintComponent(Graphics g)
            {
                // Half-transparent black dims the covered window; the panel is non-opaque, so the
                // window still shows through.
                g.setColor(new Color(0f, 0f, 0f, 0.5f));
                g.fillRect(0, 0, this.getWidth(), this.getHeight());
                super.paintComponent(g);
            }
        };
        actionPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        executor = Executors.newFixedThreadPool(1);

        titleText = new JTextArea()
        {
            @Override
            protected void paintComponent(Graphics g)
            {
                // The header gradient goes down first; the non-opaque text area then draws only
                // its text over it.
                background.drawHeader(g, this);
                super.paintComponent(g);
            }
        };
        // If a lookup yields null, it tries Helvetica next and finally the text area's own font;
        // the title uses the bold variant.
        Font f = Font.decode("Arial");
        if (f == null) {
            f = Font.decode("Helvetica");
        }
        if (f == null) {
            f = titleText.getFont();
        }
        titleText.setForeground(Color.WHITE);
        titleText.setOpaque(false);
        titleText.setFont(f.deriveFont(Font.BOLD));
        titleText.setEditable(false);
        titleText.setBorder(BorderFactory.createEmptyBorder(7, 10, 7, 10));
        titleText.setLineWrap(true);
        titleText.setWrapStyleWord(true);

        messageText = new JTextArea();
        messageText.setForeground(new Color(0x666666));
        messageText.setOpaque(false);
        messageText.setFont(f);
        messageText.setEditable(false);
        messageText.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
        messageText.setLineWrap(true);
        messageText.setWrapStyleWord(true);

        actionPanel.setOpaque(false);
        progressBar = new ProgressBar();
        // The bar stays hidden until a Popup sets a value; the top empty border adds a 10-pixel
        // gap above it.
        progressBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 7, 0, 7), BorderFactory.createEtchedBorder()));

        JPanel messagePanel = new JPanel(new BorderLayout())
        {
            @Override
            public Dimension getPreferredSize()
            {
                Dimension dim = super.getPreferredSize();
                // The width is pinned at 300 so the wrapping text areas lay out to that width,
                // while the height still follows the content.
                dim.width = 300;
                return dim;
            }

            @Override
            protected void paintComponent(Graphics g)
            {
                // Only the gradient body is painted here; the progress bar, message and buttons
                // draw on top as children.
                background.drawBody(g, this);
            }
        };
        messagePanel.setOpaque(true);
        messagePanel.add(progressBar, BorderLayout.NORTH);
        messagePanel.add(messageText, BorderLayout.CENTER);
        messagePanel.add(actionPanel, BorderLayout.SOUTH);

        innerPanel.add(titleText, BorderLayout.NORTH);
        innerPanel.add(messagePanel, BorderLayout.CENTER);

        GridBagConstraints c = new GridBagConstraints();
        // With NONE and default constraints the inner panel keeps its preferred size and sits
        // centered in the glass pane.
        c.fill = GridBagConstraints.NONE;
        glassPanel.add(innerPanel, c);
        // swallow mouse events and drops so they don't reach the covered UI
        glassPanel.addMouseListener(new MouseAdapter()
        {
        });
        glassPanel.setDropTarget(new DropTarget());
        // Enter and Escape close the alert without calling its callback, whereas the buttons
        // report their choice first.
        glassPanel.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    close();
                }
            }
        });
        glassPanel.setOpaque(false);

        // This replaces the container's glass pane; the pane stays hidden until the first alert is
        // set up.
        container.setGlassPane(glassPanel);
    }

    /**
     * Hides the overlay, clears current and wakes the worker blocked on glassPanel so the next
     * alert can claim the slot. Holding the lock keeps it from interleaving with the worker's test
     * of current.
     */
    public void close()
    {
        synchronized (glassPanel) {
            glassPanel.setVisible(false);
            glassPanel.repaint();
            glassPanel.notifyAll();
            current = null;
        }
    }

    /**
     * shutdownNow interrupts the worker, so a wait on glassPanel ends in InterruptedException and
     * that alert is never shown; queued alerts that have not started are discarded.
     */
    public void destroy()
    {
        executor.shutdownNow();
    }

    @Override
    public Popup info(String title, String message, Choices choices, Callback callback)
    {
        return enqueue(infoBackground, title, message, choices, callback);
    }

    @Override
    public Popup warning(String title, String message, Choices choices, Callback callback)
    {
        return enqueue(warningBackground, title, message, choices, callback);
    }

    @Override
    public Popup error(String title, String message, Choices choices, Callback callback)
    {
        return enqueue(errorBackground, title, message, choices, callback);
    }

    @Override
    public Popup status(String title, String message, Choices choices, Callback callback)
    {
        return enqueue(statusBackground, title, message, choices, callback);
    }

    /**
     * The listener runs the callback before close(), so during the callback this alert is still
     * current and the pane still visible.
     */
    private JButton createButton(String text, boolean isDefault, final Chosen chosen, final Callback callback)
    {
        JButton button = new JButton(text);
        button.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                callback.onChosen(chosen);
                close();
            }
        });
        button.setDefaultCapable(isDefault);
        button.setOpaque(false);
        return button;
    }

    /**
     * Returns at once; the alert appears later through the worker and the event thread. The
     * returned Popup is tied to this alert's close flag but writes to the shared widgets.
     */
    private Popup enqueue(Background background, String title, String message, Choices choices, final Callback callback)
    {
        final Alert alert = new Alert(background, title, message, choices, callback);
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Checked again after the wait, under the lock, for a close that comes while the
                // alert waits its turn; Popup.close only hides it once it is current.
                if (alert.close) {
                    return;
                }
                try {
                    synchronized (glassPanel) {
                        // wait until no alert is current; close() clears it
                        while (current != null) {
                            glassPanel.wait();
                        }
                        // Catches a close that arrived while waiting, before the slot is claimed.
                        if (alert.close) {
                            return;
                        }
                        // Once this is set under the lock, a later close() or Popup.close sees
                        // this alert as current and hides it.
                        current = alert;
                    }
                    // The widgets are set up and shown on the event thread, which paints them. An
                    // alert closed before that is not shown.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            synchronized (glassPanel) {
                                // Identity test: if close() cleared the slot after the worker
                                // claimed it, perhaps letting another alert take it, this task
                                // leaves the widgets alone.
                                if (current != alert) {
                                    return;
                                }
                                // set up
                                AlerterPanel.this.background = alert.background;
                                titleText.setText(alert.title);
                                messageText.setText(alert.message);
                                progressBar.setVisible(false);

                                // create buttons
                                List<JButton> buttons = new ArrayList<JButton>();
                                // Buttons left from the previous alert are removed before the new
                                // set is added.
                                actionPanel.removeAll();
                                // In each two-button case the second button is the one marked
                                // default: YES_NO gives Yes then No with No as default, and NO_YES
                                // gives No then Yes with Yes as default. NONE adds no buttons, so
                                // the alert closes only through the key handler, close() or
                                // Popup.close.
                                switch (alert.choices) {
                                    case NONE:
                                        break;
                                    case OKAY:
                                        buttons.add(createButton(Strings.OKAY_BUTTON.get(), true, Chosen.OKAY, alert.callback));
                                        break;
                                    case CANCEL:
                                        buttons.add(createButton(Strings.CANCEL_BUTTON.get(), true, Chosen.CANCEL, alert.callback));
                                        break;
                                    case CANCEL_CONITNUE:
                                        buttons.add(createButton(Strings.CANCEL_BUTTON.get(), false, Chosen.CANCEL, alert.callback));
                                        buttons.add(createButton(Strings.CONTINUE_BUTTON.get(), true, Chosen.CONTINUE, alert.callback));
                                        break;
                                    case YES_NO:
                                        buttons.add(createButton(Strings.YES_BUTTON.get(), false, Chosen.YES, alert.callback));
                                        buttons.add(createButton(Strings.NO_BUTTON.get(), true, Chosen.NO, alert.callback));
                                        break;
                                    case NO_YES:
                                        buttons.add(createButton(Strings.NO_BUTTON.get(), false, Chosen.NO, alert.callback));
                                        buttons.add(createButton(Strings.YES_BUTTON.get(), true, Chosen.YES, alert.callback));
                                        break;
                                }
                                for (JButton button : buttons) {
                                    actionPanel.add(button);
                                    if (button.isDefaultCapable()) {
                                        // Just the default-capable button becomes the root pane's
                                        // default, and every case marks at most one.
                                        glassPanel.getRootPane().setDefaultButton(button);
                                    }
                                }

                                // show
                                glassPanel.setVisible(true);
                                glassPanel.repaint();
                            }
                        }
                    });
                }
                catch (InterruptedException e) {
                    // Reached when shutdownNow interrupts the wait; restoring the flag lets the
                    // worker thread end without showing this alert.
                    Thread.currentThread().interrupt();
                }
            }
        });
        return new Popup()
        {
            @Override
            public void close()
            {
                // Holding the lock makes the flag and the current check agree with the worker:
                // either it has not claimed the slot and will see close, or it has and this call
                // hides it.
                synchronized (glassPanel) {
                    alert.close = true;
                    // Alert does not override equals, so this is an identity comparison with the
                    // alert being shown.
                    if (alert.equals(current)) {
                        AlerterPanel.this.close();
                    }
                }
            }

            @Override
            public void setProgress(double value)
            {
                // setValue clamps to 0..1; the first call also makes the bar visible above the
                // message.
                progressBar.setValue(value);
                progressBar.setVisible(true);
                progressBar.repaint();
            }

            @Override
            public void setTitle(String text)
            {
                // Writes the shared title area directly; the next alert's setup replaces the text
                // again.
                titleText.setText(text);
                titleText.repaint();
            }

            @Override
            public void setMessage(String text)
            {
                messageText.setText(text);
                messageText.repaint();
            }
        };
    }
}
