/*
 * Sends java.util.logging records to a Swing text area. Each loggable record's message is appended
 * on its own line, followed by a "Trace:" line and the full stack trace when the record carries a
 * throwable.
 */
package util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.swing.JTextArea;

public class TextAreaHandler extends Handler {

    protected JTextArea jTextArea;

    /**
     * 
     * @param jTextArea
     */
    public TextAreaHandler(JTextArea jTextArea) {
        this.jTextArea = jTextArea;
    }

    @Override
    public void publish(LogRecord record) {
        // isLoggable applies the handler's level and filter. The message is appended raw, without
        // a Formatter, so placeholders such as {0} are not filled in.
        if (this.isLoggable(record)) {

            jTextArea.append(record.getMessage() + "\n");
            if (record.getThrown() != null) {
                Throwable ex = record.getThrown();
                StringWriter sw = new StringWriter();
                ex.printStackTrace(new PrintWriter(sw, true));
                jTextArea.append("Trace: \n");
                jTextArea.append(sw.getBuffer().toString() + "\n");
            }
        }
    }//end publish

    /**
     * Text goes straight into the text area, so there is nothing to flush or release.
     */
    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

}//end TextAreaHandler
