/*
 * Configures a named java.util.logging logger to write to rotating files in a folder. It strips
 * and closes any earlier handlers, sets the level and attaches a new FileHandler. Loggers are then
 * fetched by name through getLogger, so the constructor must run first for a name's records to
 * reach a file.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Sends a named java.util.logging logger to a rotating file under the given folder. Building a
 * new provider for the same name replaces the file of the previous one.
 */
public class LoggerProvider {
    /** java.util.logging keeps loggers weakly: these hold the configured ones with their files. */
    static final Map<String, Logger> configured = new ConcurrentHashMap<>();

    public LoggerProvider(int debuggable, Level level, String folder, int limit, int count, String name) {
        Logger logger = getLogger(name);
        // The map keeps a strong reference, so the logger and its handler are not collected and
        // replaced by an unconfigured one.
        configured.put(name, logger);
        // Closing the old handlers releases their files, so a second provider for the same name
        // takes over the files instead of adding a second writer.
        for (Handler handler : logger.getHandlers()) {
            logger.removeHandler(handler);
            handler.close();
        }
        // Release builds keep informational messages and above.
        logger.setLevel(debuggable == 1 ? level : Level.INFO);
        try {
            new File(folder).mkdirs();
            // %g is the generation number. For example, count 3 gives name.0, name.1 and name.2,
            // rotated when one reaches limit bytes. true appends to an existing file.
            FileHandler handler = new FileHandler(new File(folder, name).getPath() + ".%g", limit, count, true);
            handler.setFormatter(new SimpleFormatter());
            // The handler accepts everything, so only the logger's level filters records.
            handler.setLevel(Level.ALL);
            logger.addHandler(handler);
        } catch (IOException | SecurityException e) {
            // When this fails the logger has no file handler but keeps its level; records still go
            // to its parent handlers.
            System.err.println("Cannot write the log in " + folder + ": " + e);
        }
    }

    public static Logger getLogger(String name) {
        return Logger.getLogger(name);
    }
}
