package ning.uploader.logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Named logger that writes one line a message on System.err: level, logger name and message, then
 * the stack trace of any throwable. A message is written when its level ranks at least as high as
 * the logger's level: the one set for its name, else the default. The level is looked up at each
 * message, so loggers made before the levels are set follow them too.
 */
public class Logger
{
    private static final Map<String, Level> levels = new ConcurrentHashMap<String, Level>();
    private static volatile Level defaultLevel = Level.INFO;

    private final String name;

    private Logger(String name)
    {
        this.name = name;
    }

    /**
     * Each call makes a new instance. Its name is the class's binary name, e.g.
     * "ning.uploader.resources.Strings", and setLevel must use that exact string.
     */
    public static Logger getLogger(Class<?> clazz)
    {
        return new Logger(clazz.getName());
    }

    public static void setDefaultLevel(Level level)
    {
        defaultLevel = level;
    }

    /**
     * Matches one logger name exactly; levels are not inherited by package. ConcurrentHashMap
     * rejects null, so a null name or level throws.
     */
    public static void setLevel(String name, Level level)
    {
        levels.put(name, level);
    }

    public boolean isDebugEnabled()
    {
        return isEnabled(Level.DEBUG);
    }

    public void debug(String message) { log(Level.DEBUG, message, null); }
    public void debug(String message, Throwable t) { log(Level.DEBUG, message, t); }
    public void info(String message) { log(Level.INFO, message, null); }
    public void info(String message, Throwable t) { log(Level.INFO, message, t); }
    public void warn(String message) { log(Level.WARN, message, null); }
    public void warn(String message, Throwable t) { log(Level.WARN, message, t); }
    public void error(String message, Throwable t) { log(Level.ERROR, message, t); }

    private boolean isEnabled(Level level)
    {
        Level threshold = levels.get(name);
        return level.getRank() >= (threshold == null ? defaultLevel : threshold).getRank();
    }

    private void log(Level level, String message, Throwable t)
    {
        if (isEnabled(level)) {
            // printStackTrace writes to System.err as well, so the trace follows this line.
            System.err.println(String.format("%s %s - %s", level, name, message));
            if (t != null) {
                t.printStackTrace();
            }
        }
    }
}
