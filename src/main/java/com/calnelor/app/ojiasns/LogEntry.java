/*
 * Builds timestamped log lines and hands each one to a single, lazily created LogWriter thread
 * shared by the whole process; flush makes that writer close out its current file.
 */
package com.calnelor.app.ojiasns;

public final class LogEntry implements Comparable<LogEntry> {

    private static LogWriter writer = null;

    private long timestamp = System.currentTimeMillis();
    private String tag;
    private String message;

    public int compareTo(LogEntry another) {
        return 0;
    }

    /**
     * Joins args with "&", so log("click", "a", "b") gives the message "a&b"; null or no args give
     * an empty message.
     */
    public static void log(String tag, String... args) {
        StringBuilder sb = new StringBuilder();
        if (args != null && args.length > 0) {
            for (String arg : args) {
                if (sb.length() != 0)
                    sb.append("&");
                sb.append(arg);
            }
        }
        LogEntry entry = new LogEntry(tag, sb.toString());
        write(entry);
    }

    /**
     * Does nothing until the first log call has created the writer.
     */
    public static void flush() {
        if (writer != null)
            writer.rotate(true);
    }

    private static void write(LogEntry entry) {
        try {
            if (writer == null)
                writer = new LogWriter(10, 0.1f, LogWriter.getLogDir());
            if (writer != null)
                writer.enqueue(entry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LogEntry(String tag, String message) {
        this.tag = tag;
        this.message = message;
    }

    @Override
    public String toString() {
        // Timestamp 123, tag "click" and message "a&b" give "123 click a&b\r\n".
        return String.format("%d %s %s\r\n", timestamp, tag, message);
    }
}
