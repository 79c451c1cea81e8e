/*
 * Reads the applet's page parameters, applies logging, JavaScript-window and icon-scaling setup,
 * then builds a two-card Swing interface whose factory, file filter and info renderer depend on
 * the media type. The "Selection" card pairs a file browser with an upload list, and its next
 * action flips to the "Editor" card. From the editor, cancel flips back and upload hands off to a
 * progress dialog that posts through the shared HTTP client. All panels work on one backing list
 * model and one icon creator, so the items picked in selection are the ones edited and posted. Any
 * exception during setup is logged and reported through the alerter instead of escaping init.
 */
package ning.uploader;

import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.swing.JApplet;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

import ning.uploader.alerter.AlerterHelper;
import ning.uploader.alerter.AlerterPanel;
import ning.uploader.alerter.Callback;
import ning.uploader.alerter.Choices;
import ning.uploader.alerter.Chosen;
import ning.uploader.editor.EditorList;
import ning.uploader.filebrowser.FileElement;
import ning.uploader.filter.FileExtensionFilter;
import ning.uploader.filter.MusicFilter;
import ning.uploader.filter.PhotosFilter;
import ning.uploader.filter.VideosFilter;
import ning.uploader.http.HttpPost;
import ning.uploader.http.UploadItemPoster;
import ning.uploader.icon.ScalingParameters;
import ning.uploader.info.DefaultFileInfoRenderer;
import ning.uploader.info.FileInfoRenderer;
import ning.uploader.info.PhotoInfoRenderer;
import ning.uploader.logging.Level;
import ning.uploader.logging.Logger;
import ning.uploader.model.MusicItemFactory;
import ning.uploader.model.PhotoItemFactory;
import ning.uploader.model.UploadItem;
import ning.uploader.model.UploadItemFactory;
import ning.uploader.model.VideoItemFactory;
import ning.uploader.resources.IconCreator;
import ning.uploader.resources.Strings;
import ning.uploader.uploadlist.UploadList;
import ning.uploader.uploadlist.UploadListModel;

/**
 * Media uploading applet. These params are supported:
 *
 * <ul>
 * <li>logger-overrides -- a semi-colon-separated list of logger name / logging-level tuples</li>
 * <li>default-log-level -- the global default logging level</li>
 * <li>show-disabled-files -- used to show greyed out files that can be displayed but
 * otherwise cannot be selected</li>
 * <li>upload-url -- the POST url</li>
 * <li>success-url -- the url that the browser should go to after a successful upload</li>
 * <li>uploader-type -- the type of media to upload -- please see {@link ning.uploader.UploaderApplet.Type}</li>
 * </ul>
 */
public class UploaderApplet extends JApplet
{
    private static final Logger log = Logger.getLogger(UploaderApplet.class);

    static {
        // smarten up the look and feel
        try {
            // Checkboxes get a fully transparent background (alpha 0) so the panel colour behind
            // them shows through.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            UIManager.put("CheckBox.background", new Color(0, 0, 0, 0));
        } catch (Exception e) {
            // A failure here is only logged; the applet carries on with the default look and feel.
            log.info("Failed to set look and feel", e);
        }
    }

    /**
     * Matched by exact name against the uploader-type parameter through Type.valueOf, so any other
     * value or a missing parameter throws and ends init through its catch block.
     */
    public static enum Type { PHOTOS, VIDEOS, MUSIC }

    /**
     * The card names passed to show must match the names given when the panels are added in init,
     * "Selection" and "Editor".
     */
    private final CardLayout cards = new CardLayout();
    private final IconCreator iconCreator = new IconCreator();
    /**
     * Shared by the upload list, upload panel, editor list and progress dialog, so all of them see
     * the same items.
     */
    private final UploadListModel backingList = new UploadListModel();
    /**
     * Each of these three sets is registered with the icon creator during init and passed to the
     * component that draws icons with it.
     */
    private final ScalingParameters uploadParams = new ScalingParameters(105, 105, 4, 4);
    private final ScalingParameters editorParams = new ScalingParameters(115, 60, 0, 0);
    private final ScalingParameters photoInfoParams = new ScalingParameters(180, 85, 0, 0);

    /**
     * Assigned in init; httpPost must be set before createEditorList runs, because the progress
     * dialog receives it there.
     */
    private AlerterPanel alerter;
    private HttpPost httpPost;
    private AppletContext context;

    @Override
    public void init()
    {
        try {
            alerter = new AlerterPanel(this);
            context = this.getAppletContext();

            // Link targets are resolved against the page's document base, so links may be
            // relative; a link that cannot be resolved shows the generic error and the event is
            // otherwise ignored.
            HyperlinkListener hyperlinkListener = new HyperlinkListener() {
                public void hyperlinkUpdate(HyperlinkEvent event) {
                    HyperlinkEvent.EventType type = event.getEventType();
                    URL url;
                    try {
                        url = buildUrl(getDocumentBase(), event.getDescription());
                    } catch (MalformedURLException e) {
                        log.warn(String.format("Bogus link url: %s", event.getDescription()), e);
                        AlerterHelper.error(alerter, Strings.ERROR_UNEXPECTED_TITLE, Strings.ERROR_UNEXPECTED_DESCRIPTION);
                        return;
                    }
                    if (type.equals(HyperlinkEvent.EventType.ACTIVATED)) {
                        // Activated links open in a new browser window, while hovering only shows
                        // the target in the status bar and leaving clears it.
                        context.showDocument(url, "_blank");
                    } else if (type.equals(HyperlinkEvent.EventType.ENTERED)) {
                        context.showStatus(url.toString());
                    } else if (type.equals(HyperlinkEvent.EventType.EXITED)) {
                        context.showStatus("");
                    }
                }
            };

            // show warning for windows machines running 1.6.0-oem
            if (System.getProperty("os.name").startsWith("Windows") && "1.6.0-oem".equals(System.getProperty("java.version"))) {
                // On this exact Windows runtime the user only sees an update alert whose OK opens
                // the Java site; the return below stops init before any panel is built.
                alerter.error(Strings.UPDATE_JAVA_TITLE.get(), Strings.UPDATE_JAVA_DESCRIPTION.get(), Choices.OKAY, new Callback() {

                    public void onChosen(Chosen chosen)
                    {
                        try {
                            context.showDocument(new URL("http://java.com/"));
                        } catch (MalformedURLException e) {
                            log.warn("This should never happen", e);
                        }
                    }
                });
                return;
            }

            // read parameters
            String loggerOverrides = getParameter("logger-overrides");
            // Boolean.valueOf gives false for a missing parameter, so absent flags are off, and a
            // missing or off-host url parameter throws and ends init through the catch block.
            String defaultLogLevel = getParameter("default-log-level");
            boolean showDisabledFiles = Boolean.valueOf(getParameter("show-disabled-files"));
            boolean downloadEnabled = Boolean.valueOf(getParameter("download-enabled"));
            URL uploadUrl = getUrlParameter("upload-url");
            URL successUrl = getUrlParameter("success-url");
            Type type = Type.valueOf(getParameter("uploader-type"));
            Integer maxItems = getIntegerParameter("max-items");
            FileBrowserPanel.Type fileBrowserType = getFileBrowserType(getParameter("file-browser-type"));

            // get content pane
            final Container contentPane = getContentPane();
            // The card layout must be on the content pane before the named cards are added.
            contentPane.setLayout(cards);

            // Logger settings are applied first, so logging from the later setup steps follows the
            // configured levels.
            parseLoggerSettings(loggerOverrides, defaultLogLevel);
            registerJavascriptHooks();
            registerScalingParams();
            FileElement.setDefaultShowDisabledFiles(showDisabledFiles);
            httpPost = new HttpPost(uploadUrl);
            Strings.setTypePrefix(type.toString());

            UploadItemFactory factory;
            FileExtensionFilter filter;
            FileInfoRenderer fileInfoRenderer;

            // Only photos get an icon-drawing info renderer; the default branch is needed for the
            // compiler to see factory, filter and renderer definitely assigned.
            switch (type) {
                case PHOTOS: {
                    factory = new PhotoItemFactory();
                    filter = new PhotosFilter();
                    fileInfoRenderer = new PhotoInfoRenderer(filter, iconCreator, photoInfoParams);
                    break;
                }
                case VIDEOS: {
                    factory = new VideoItemFactory();
                    filter = new VideosFilter();
                    fileInfoRenderer = new DefaultFileInfoRenderer(filter);
                    break;
                }
                case MUSIC: {
                    factory = new MusicItemFactory(downloadEnabled);
                    filter = new MusicFilter();
                    fileInfoRenderer = new DefaultFileInfoRenderer(filter);
                    break;
                }
                default: throw new IllegalStateException(String.format("Unknown type %s", getParameter("uploader-type")));
            }

            // create the upload panel: holds the upload list
            UploadList uploadList = new UploadList(iconCreator, uploadParams, backingList, filter, factory, alerter);
            // An explicit max-items wins; without one, or when it fails to parse, videos are
            // capped at 30 and photos and music keep the upload list's own limit.
            if (maxItems != null) {
                uploadList.setMaxItems(maxItems);
            } else {
                // videos are limited by default
                if (type == Type.VIDEOS) {
                    uploadList.setMaxItems(30);
                }
            }
            final UploadPanel uploadPanel = new UploadPanel(uploadList, backingList, hyperlinkListener);

            // create the editor panel
            final EditorList editorPanel = createEditorList(factory, successUrl, hyperlinkListener);

            // create the selection panel -- container for browser and upload panel
            JPanel selectionPanel = new JPanel(new BorderLayout(10, 0));
            selectionPanel.setBackground(Color.WHITE);
            FileBrowserPanel fileBrowserPanel = new FileBrowserPanel(fileBrowserType, filter, fileInfoRenderer, uploadList);
            // A preferred width of 200 fixes the west column, and the border layout stretches its
            // height to the panel.
            fileBrowserPanel.setPreferredSize(new Dimension(200, -1));
            selectionPanel.add(fileBrowserPanel, BorderLayout.WEST);
            uploadPanel.addNextListener(new UploadPanel.NextListener() {
                public void onNext()
                {
                    cards.show(contentPane, "Editor");
                }
            });
            selectionPanel.add(uploadPanel, BorderLayout.CENTER);

            // add panels
            contentPane.add("Selection", selectionPanel);
            contentPane.add("Editor", editorPanel);
            cards.show(contentPane, "Selection");

        } catch (Exception e) {
            // Panels added before the exception stay in place; the user only sees the generic
            // error.
            log.error("Failed to init applet", e);
            AlerterHelper.error(alerter, Strings.ERROR_UNEXPECTED_TITLE, Strings.ERROR_UNEXPECTED_DESCRIPTION);
        }

        // Checked even when setup failed, so memory stats can still be shown.
        if (Boolean.valueOf(getParameter("debug-memory"))) {
            showMemoryStats();
        }
    }

    @Override
    public void destroy() {
        // Frees the cached icons and the alerter before the applet is torn down.
        iconCreator.clearCache();
        alerter.destroy();
        super.destroy();
    }

    /**
     * Tries the string as an absolute URL first; a rooted path is kept on the base's protocol,
     * host and port, and a relative one replaces everything after the last slash of the base path.
     * For example, with base path /a/b.html, "c/d" gives /a/c/d, "/x" gives /x, and a base path
     * with no slash gives /c/d.
     */
    private URL buildUrl(URL baseUrl, String uri) throws MalformedURLException {
        try {
            return new URL(uri);
        } catch (MalformedURLException e) { /* not absolute: resolve against the base url */ }

        String path = uri;
        if (!uri.startsWith("/")) {
            path = baseUrl.getPath();
            int index = path.lastIndexOf('/');
            if (index != -1) {
                path = path.substring(0, index + 1) + uri;
            } else {
                path = "/" + uri;
            }
        }
        return new URL(baseUrl.getProtocol(), baseUrl.getHost(), baseUrl.getPort(), path);
    }

    private EditorList createEditorList(final UploadItemFactory factory, URL successUrl, HyperlinkListener listener) {
        // create dummy item and use that for editing
        UploadItem batchItem = factory.createItem((File) null);
        final EditorList editorPanel = new EditorList(iconCreator, editorParams, backingList, batchItem, listener);

        // The progress dialog acts as the poster: it posts the shared backing list and receives
        // the success url.
        final UploadItemPoster poster = new ProgressDialog(httpPost, backingList, alerter, context, successUrl);
        editorPanel.addCancelListener(new EditorList.CancelListener()
        {
            public void onCancel()
            {
                cards.show(getContentPane(), "Selection");
            }
        });
        editorPanel.addUploadListener(new EditorList.UploadListener()
        {
            public void onUpload()
            {
                poster.doPost();
            }
        });
        return editorPanel;
    }

    /**
     * Falls back to LIST when the parameter is missing or names no known type, logging the bad
     * value.
     */
    private FileBrowserPanel.Type getFileBrowserType(String type) {
        FileBrowserPanel.Type fileBrowserType = FileBrowserPanel.Type.LIST;
        if (type != null) {
            try {
                fileBrowserType = FileBrowserPanel.Type.valueOf(type);
            } catch (Exception e) {
                log.info(String.format("Failed to set file browser type to %s: using %s default", type, fileBrowserType), e);
            }
        }
        return fileBrowserType;
    }


    /**
     * Resolves the parameter like a link, then rejects a target on another host with
     * IllegalStateException; the host check is skipped when the page itself was loaded from a
     * file: URL.
     */
    private URL getUrlParameter(String name) throws MalformedURLException {
        URL baseUrl = getDocumentBase();
        URL url = buildUrl(baseUrl, getParameter(name));
        if (!baseUrl.getHost().equals(url.getHost()) && !baseUrl.getProtocol().equals("file")) {
            throw new IllegalStateException(String.format("Target URL is not under base URL: %s\t%s", url, baseUrl));
        }
        return url;
    }

    /**
     * Returns null both for a missing parameter and for text such as "abc" that does not parse,
     * logging only the latter.
     */
    private Integer getIntegerParameter(String name) {
        Integer result = null;
        String param = getParameter(name);
        if (param != null) {
            try {
                result = Integer.parseInt(param);
            } catch (NumberFormatException e) {
                log.warn(String.format("Failed to parse int param %s = %s", name, param));
            }
        }
        return result;
    }

    /**
     * The default level is set before the overrides; a bad default is logged and the overrides are
     * still applied.
     */
    private void parseLoggerSettings(String loggerOverrides, String defaultLevel) {
        if (defaultLevel != null) {
            try {
                Logger.setDefaultLevel(Level.valueOf(defaultLevel));
            } catch (Exception e) {
                log.warn(String.format("Failed to set default log level to: %s", defaultLevel), e);
            }
        }
        if (loggerOverrides != null) {
            // Entries are split on a semicolon plus any following spaces, and each entry on an
            // equals sign with optional spaces around it, so "x.Y=L1; z = L2" yields ["x.Y","L1"]
            // and ["z","L2"]. Spaces before a semicolon are not trimmed and make that entry's
            // level fail to parse.
            String[] parts = loggerOverrides.split(";[\\s]*");
            for (String override : parts) {
                try {
                    String[] classAndLevel = override.split("[\\s]*=[\\s]*");
                    // An entry without "=" has no second element; the resulting exception is
                    // caught, that entry is logged and the remaining entries still apply.
                    Logger.setLevel(classAndLevel[0], Level.valueOf(classAndLevel[1]));
                } catch (Exception e) {
                    log.warn(String.format("Failed to set logger override: %s", override), e);
                }
            }
        }
    }

    private void registerJavascriptHooks() {
        try {
            // The one browser window object is shared with Strings and Cookie; outside a browser
            // the lookup throws and neither gets a window.
            JSObject window = JSObject.getWindow(this);
            Strings.setWindow(window);
            Cookie.setWindow(window);
        } catch (JSException e) {
            // e.g. in the applet viewer
            log.info("Failed to get window object -- perhaps we're not in a browser");
        }
    }

    private void registerScalingParams() {
        // All three parameter sets are registered before any panel that draws icons is created.
        iconCreator.registerParameters(uploadParams);
        iconCreator.registerParameters(editorParams);
        iconCreator.registerParameters(photoInfoParams);
    }

    private void showMemoryStats() {
        // Refreshes the status bar every two seconds starting at once, using a single-thread
        // scheduler.
        Executors.newScheduledThreadPool(1).scheduleWithFixedDelay(new Runnable() {
            public void run()
            {
                long total = Runtime.getRuntime().totalMemory();
                // Used memory is the heap currently allocated minus its free part; for example
                // total 64MB and free 16MB display "48MB / 64MB (75%)", with long division
                // truncating each figure.
                long used = total - Runtime.getRuntime().freeMemory();
                context.showStatus(
                    String.format("%dMB / %dMB (%d%%)", used / 1024 / 1024, total / 1024 / 1024, 100 * used / total)
                );
            }
        }, 0, 2, TimeUnit.SECONDS);
    }
}
