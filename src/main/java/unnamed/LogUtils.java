/*
 * Small string-building helpers, and two ways to log a caught exception at SEVERE with its stack
 * trace. They differ only in how the exception is appended to the message.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds log messages and writes caught exceptions to a logger.
 */
public class LogUtils {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    // Appends each part in order and returns the whole text.
    public static String appendAll(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static StringBuilder builderOf(String prefix, String text, String suffix) {
        return new StringBuilder(prefix).append(text).append(suffix);
    }

    public static StringBuilder concatInt(String prefix, int value, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    // Adds the item and the separator after the text, so "" + "Drama" gives "Drama ".
    public static String joinWith(String text, String item, String separator) {
        return text + item + separator;
    }

    /**
     * Appends only ex.getMessage(), so the text reads like "Cannot update lesson_start of setting:
     * " followed by the message. A null message appends "null".
     */
    public static void logError(Exception ex, StringBuilder message, Logger logger) {
        // append changes the caller's builder, so a builder should not be reused after logging.
        logger.log(Level.SEVERE, message.append(ex.getMessage()).toString(), ex);
    }

    public static void logException(Exception ex, StringBuilder message, Logger logger) {
        // Unlike logError, this appends ex.toString(), which puts the exception class name before
        // its message.
        logger.log(Level.SEVERE, message.append(ex).toString(), ex);
    }
}
