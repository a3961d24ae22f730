/*
 * Checks JsonPath lookups by dotted paths with [index] steps on a sample event. Leaves come back
 * as text and objects as their JSON text. Arrays are returned for array paths, and top-level keys
 * are listed for an empty path. A missing key, an out-of-range index, unparsable input or a
 * non-array target gives null.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class JsonPathTest {
    static final String EVENT = "{\"t\":\"AT_MESSAGE_CREATE\",\"d\":{\"author\":{\"id\":\"u1\"},"
            + "\"attachments\":[{\"url\":\"x\"}],\"member\":null}}";

    @Test
    public void readsFieldsByPath() {
        assertEquals("u1", JsonPath.getString(EVENT, "d.author.id"));
        assertEquals("x", JsonPath.getString(EVENT, "d.attachments[0].url"));
        // A path ending at an object returns that object's JSON text.
        assertEquals("{\"id\":\"u1\"}", JsonPath.getString(EVENT, "d.author"));
        assertEquals(1, JsonPath.getArray(EVENT, "d.attachments").length());
        // An empty path lists the top-level keys in document order.
        assertArrayEquals(new String[] {"t", "d"}, JsonPath.listKeysAt(EVENT, ""));
    }

    @Test
    public void missingPathsGiveNull() {
        assertNull(JsonPath.getString(EVENT, "d.nothing.id"));
        assertNull(JsonPath.getString(EVENT, "d.attachments[3].url"));
        assertNull(JsonPath.getString("not json", "d"));
        assertNull(JsonPath.getArray(EVENT, "d.author"));
        // An explicit JSON null reads as the string "null", while a missing path gives Java null.
        assertEquals("null", JsonPath.getString(EVENT, "d.member"));
    }
}
