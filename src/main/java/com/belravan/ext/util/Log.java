package com.belravan.ext.util;

import com.belravan.ext.util.logging.Formatter;
import com.belravan.ext.util.logging.Handler;
import com.belravan.ext.util.logging.Level;
import com.belravan.ext.util.logging.LogRecord;
import com.belravan.ext.util.logging.Logger;
import com.belravan.ext.util.logging.StreamHandler;

import java.io.OutputStream;

/**
 * This class provides a convenient means for generating system logging messages
 * based on a com.belravan.ext.util.logging.Logger instance.  The best use of this class is
 * to get the message logging abilities of a normal Logger instance, without the
 * hassle of having to create one.
 */
public final class Log
{
    /** The Logger instance used to generate logging messages. */
    private static Logger logger;
    /** Indicates whether or not logging should be performed at all. */
    private static boolean doLog;


    /**
     * Rebuilds the single static logger. It is synchronized on the class, like every public method
     * here, so a reconfiguration cannot interleave with a logging call.
     */
    private static synchronized void init(String loggerName, OutputStream os)
    {
        // A null name becomes "", so getLogger always gets a string. setLogger(null) always
        // arrives here with both arguments null.
        if(loggerName == null) loggerName = "";
        logger = Logger.getLogger(loggerName);

        // Force logging of EVERYTHING.
        logger.setLevel(Integer.MIN_VALUE);

        // Clear out any old handlers.
        Handler handlers[] = logger.getHandlers();
        // Handlers already on this logger are removed, so repeated init calls do not add a second
        // output for the same name. The loop walks the array fetched before any removal, from the
        // last entry to the first.
        for(int i = handlers.length; --i >= 0; ) logger.removeHandler(handlers[i]);

        // If an OuputStream was provided then we'll create a new handler to
        // log all messages to that OutputStream using a special log format.
        if(os != null)
        {
            // The handler gets the minimum level as well as the logger, so neither one filters out
            // finer() messages.
            Handler handler = new StreamHandler(os, new PenletLogFormatter());
            handler.setLevel(Integer.MIN_VALUE);
            logger.addHandler(handler);
            // doLog gates every public logging method. It is true only when a stream was supplied.
            doLog = true;
        }
        else
        {
            // Without a stream all Log calls become no-ops, even though the logger field is still
            // replaced.
            doLog = false;
        }

    }


    /**
     * Sets the penlet's Logger instance.  This initializes this class'
     * static Logger instance (used for system logging) to use the
     * name and output stream of the provided penlet Logger instance.
     * Passing null turns logging off.
     *
     * @param penletLogger The penlet's Logger instance.
     */
    public static synchronized void setLogger(com.belravan.penlet.Logger penletLogger)
    {
        if(penletLogger == null)
            init(null, null);
        else
            init(penletLogger.getName(), penletLogger.getOutputStream());
    }


    /**
     * Generates a debug message.  This is achieved by calling Logger.finer().
     * @param msg The message to log.
     */
    public static synchronized void debug(String msg)
    {
        // This reaches the stream only because init lowered both the logger level and the handler
        // level to Integer.MIN_VALUE.
        if(doLog)
            logger.finer(msg);
    }


    /**
     * Generates an informational message.  This is achieved by calling Logger.info().
     * @param msg The message to log.
     */
    public static synchronized void info(String msg)
    {
        if(doLog)
            logger.info(msg);
    }


    /**
     * Generates an error message.  This is achieved by calling Logger.severe().
     * @param msg The error message to log.
     */
    public static synchronized void error(String msg)
    {
        if(doLog)
            logger.severe(msg);
    }


    /**
     * Generates an informational message at level INFO.
     *
     * @param sourceClassName  name of class that issued the logging request.
     * @param sourceMethodName name of method that issued the logging request.
     * @param msg              The message to log.
     */
    public static synchronized void info(String sourceClassName, String sourceMethodName, String msg)
    {
        // INFO is labelled "INFO" by levelToString and coloured green by getLevelColor, since it is
        // below WARNING.
        if(doLog)
            logger.log(Level.INFO, sourceClassName, sourceMethodName, msg);
    }


    /**
     * Generates an error message at level SEVERE.
     *
     * @param sourceClassName  name of class that issued the logging request.
     * @param sourceMethodName name of method that issued the logging request.
     * @param msg              The message to log.
     */
    public static synchronized void error(String sourceClassName, String sourceMethodName, String msg)
    {
        // SEVERE is labelled "ERROR" and coloured red, since it is not below SEVERE.
        if(doLog)
            logger.log(Level.SEVERE, sourceClassName, sourceMethodName, msg);
    }


//-----------------------------------------------------------------------------
//
// Custom formatter producing penlet-specific log messages.
//
//-----------------------------------------------------------------------------


    /**
     * A custom Formatter class that overrides the default
     * log message format.  Log messages generated using this formatter will be
     * color coded by message level.
     */
    public static final class PenletLogFormatter extends Formatter
    {
        /**
         * Read once when the class loads and used to end every formatted record.
         */
        private static final String LINE_SEPARATOR;

        static
        {
            String crlf = System.getProperty("line.separator");
            // Falls back to "\n" when the system property is not defined.
            if(crlf == null) crlf = "\n";
            LINE_SEPARATOR = crlf;
        }

        /**
         * Formats the provided LogRecord into a string.  If the record carries
         * a thrown exception, its stack trace is printed separately.
         * @param record  The LogRecord object to format.
         * @return        The resulting formatted message as a String object.
         */
        public String format(LogRecord record)
        {
            // Output order is: cyan logger name, level label, optional ":source", optional ":
            // message", then an attribute reset and the line separator.
            StringBuffer sb = new StringBuffer();

            // Include Logger name first.

            if(record.getLoggerName() != null)
                sb.append("\u001b[1;36m").append('[').append(record.getLoggerName()).append("] ");

            // Append log message level and color code.

            int level = record.getLevel();
            // The level colour is stored because the message part reapplies it after the dimmer
            // source colour.
            String levelColor = getLevelColor(level);
            sb.append(levelColor).append(levelToString(level));

            // Append source class/method if known.

            if(record.getSourceClassName() != null)
            {
                // The source is written at the same hue as the level but at normal intensity (0
                // instead of 1).
                sb.append(':').append(getSourceColor(level)).append(record.getSourceClassName());
                if(record.getSourceMethodName() != null)
                    sb.append('.').append(record.getSourceMethodName());
            }
            else if(record.getSourceMethodName() != null)
            {
                sb.append(':').append(getSourceColor(level)).append(record.getSourceMethodName());
            }
            
            // Append log message (if not null).

            if(record.getMessage() != null)
                sb.append(levelColor).append(": ").append(record.getMessage());

            // Append line terminator.

            sb.append("\u001b[0m").append(LINE_SEPARATOR); // Reset text attributes.

            // Print stack dump if an exception was thrown.

            if(record.getThrown() != null) record.getThrown().printStackTrace();

            return sb.toString();
        }

        /**
         * Converts a log level to its text label.
         * @param level  The level to convert.
         * @return The level's text label.
         */
        private static String levelToString(int level)
        {
            // Only these exact values get short labels. Any other value, for example 500, falls
            // through to Level.toString.
            switch(level)
            {
                case Level.FINER:   return "DEBUG";
                case Level.INFO:    return "INFO";
                case Level.WARNING: return "WARN";
                case Level.SEVERE:  return "ERROR";
                default:            return Level.toString(level);
            }
        }

        /**
         * Returns the color code to use when logging a message with the specified level.
         * @param level  The log message level.
         * @return The corresponding color code.
         */
        private static String getLevelColor(int level)
        {
            // Thresholds are checked in ascending order and the first match wins. For example, 850
            // is green, 900 is yellow, and anything 1000 or above is red.
            if(level < Level.FINER)   return "\u001B[1;37m";   // White
            if(level < Level.CONFIG)  return "\u001B[1;35m";   // Magenta
            if(level < Level.INFO)    return "\u001B[1;34m";   // Blue
            if(level < Level.WARNING) return "\u001B[1;32m";   // Green
            if(level < Level.SEVERE)  return "\u001B[1;33m";   // Yellow
            return "\u001B[1;31m";   // Red
        }

        /**
         * Returns the color code to use when logging source info with the
         * specified message level.  Source info includes the class and
         * method where the log message was issued.  The source color will
         * be the same that is returned by getLevelColor(), but a color code
         * of less intensity will be returned.
         *
         * @param level  The log message level.
         * @return The corresponding color code.
         */
        private static String getSourceColor(int level)
        {
            // Uses the same thresholds as getLevelColor, with intensity 0 for the source text.
            if(level < Level.FINER)   return "\u001B[0;37m";   // White
            if(level < Level.CONFIG)  return "\u001B[0;35m";   // Magenta
            if(level < Level.INFO)    return "\u001B[0;34m";   // Blue
            if(level < Level.WARNING) return "\u001B[0;32m";   // Green
            if(level < Level.SEVERE)  return "\u001B[0;33m";   // Yellow
            return "\u001B[0;31m";   // Red
        }
    }
}
