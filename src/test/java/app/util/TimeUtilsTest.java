/*
 * Checks TimeUtils formatting, current timestamps in seconds or milliseconds, and parsing.
 * Unparsable input parses to 0. Also checks that HashUtils.md5 gives hex output in the case the
 * flag picks.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class TimeUtilsTest {
    @Test
    public void formatsAndParsesTimes() throws Exception {
        assertEquals(new SimpleDateFormat("yyyy").format(new Date()), TimeUtils.formatNow("yyyy"));
        long ms = TimeUtils.getNowTimestamp(true);
        // Milliseconds divided by 1000 may differ from seconds by one when a second boundary falls
        // between the two calls.
        assertTrue(Math.abs(ms / 1000 - TimeUtils.getNowTimestamp(false)) <= 1);
        long parsed = TimeUtils.parseTime("yyyy-MM-dd HH:mm", "2024-03-05 07:08");
        // Parsing then formatting with the same pattern round-trips the text.
        assertEquals("2024-03-05 07:08", TimeUtils.formatTime(parsed, "yyyy-MM-dd HH:mm"));
        assertEquals(0, TimeUtils.parseTime("yyyy-MM-dd", "not a date"));
    }

    @Test
    public void hashesBytesToHex() {
        byte[] abc = "abc".getBytes(StandardCharsets.UTF_8);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.md5(abc, false));
        // The second argument true gives the same digest in upper-case hex.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", HashUtils.md5(abc, true));
    }
}
