/*
 * Renders a throwable's stack trace into a string in memory, not to the console.
 */
package hsh.Java.jb;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableFormatter {

    /**
     * The full stack trace text, causes included; null gives "".
     */
    public static String format(Throwable aThrowable) {
        if (aThrowable == null)
            return "";

        StringWriter objText = new StringWriter();

        // printStackTrace writes the trace followed by each cause and suppressed exception, so the
        // text holds the whole chain.
        aThrowable.printStackTrace(new PrintWriter(objText, true));
        return objText.toString();
    }
}
