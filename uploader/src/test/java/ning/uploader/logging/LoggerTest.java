/*
 * Checks the logger: messages below a logger's level are dropped, a per-logger override holds
 * while the default level changes, output goes to standard error as "LEVEL name - message", and
 * the applet reads default-log-level and logger-overrides, reporting any entry it can't parse.
 * Standard error is captured before each test and restored after it.
 */
package ning.uploader.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ning.uploader.Harness;

/**
 * Levels, per-logger overrides, and the applet's logging parameters.
 */
public class LoggerTest {
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    private final PrintStream stderr = System.err;

    @Before
    public void captureErrors() {
        // Autoflush pushes every write into the buffer, so the assertions see all output.
        System.setErr(new PrintStream(err, true));
    }

    @After
    public void restoreErrors() {
        System.setErr(stderr);
    }

    /**
     * Two classes give two logger names, so one can be overridden while the other follows the
     * default.
     */
    private static class First {}
    private static class Second {}

    @Test
    public void messagesBelowTheLoggersLevelAreDropped() {
        // Levels are set through static calls, so the test sets the default itself before logging.
        Logger.setDefaultLevel(Level.INFO);
        Logger first = Logger.getLogger(First.class);
        Logger second = Logger.getLogger(Second.class);
        first.debug("hidden");
        first.info("shown", new IllegalStateException("boom"));
        assertFalse(first.isDebugEnabled());

        // Second is pinned to ERROR before the default is lowered to DEBUG, and its warn stays
        // hidden.
        Logger.setLevel(Second.class.getName(), Level.ERROR);
        Logger.setDefaultLevel(Level.DEBUG);
        second.warn("hidden too");
        second.error("also shown", new IllegalStateException("bad"));
        first.debug("now shown");
        assertTrue(first.isDebugEnabled());
        assertFalse(second.isDebugEnabled());

        String[] lines = err.toString().split("\n");
        assertEquals("INFO " + First.class.getName() + " - shown", lines[0]);
        // The exception's stack trace follows right after its message, on the next line.
        assertEquals("java.lang.IllegalStateException: boom", lines[1].trim());
        assertFalse(err.toString().contains("hidden"));
        assertTrue(err.toString().contains("ERROR " + Second.class.getName() + " - also shown\n"));
        assertTrue(err.toString().contains("DEBUG " + First.class.getName() + " - now shown\n"));
    }

    @Test
    public void theAppletSetsItsLevelsFromItsParametersAndSkipsABadEntry() throws Exception {
        new Harness().open("uploader-type=PHOTOS", "upload-url=http://localhost:1/u", "success-url=http://localhost:1/s",
                "default-log-level=ERROR", "logger-overrides=ning.uploader.UploaderApplet = WARN; nonsense");
        assertTrue(err.toString(), err.toString().contains(
                "WARN ning.uploader.UploaderApplet - Failed to set logger override: nonsense\n"));
        assertFalse(err.toString().contains("Failed to get window object"));
        assertFalse(err.toString().contains("INFO "));
    }
}
