/*
 * Checks the byte and int-array helpers: splitting bytes on a multi-byte separator, turning a byte
 * list into an array, splitting strings with a limit, and appending to, emptying and sorting int
 * arrays.
 */
package hsh.anzh.yw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ByteUtilsTest {
    @Test(timeout = 10000)
    public void splitsBytesAndStrings() {
        List<String> parts = new ArrayList<>();
        // "a||bc||||d|" gives "a", "bc" and "d|": the empty piece between two adjacent separators
        // is dropped and a lone trailing "|" is not a separator.
        for (byte[] b : ByteUtils.byteSplit("a||bc||||d|".getBytes(StandardCharsets.UTF_8), "||".getBytes(StandardCharsets.UTF_8))) {
            parts.add(new String(b, StandardCharsets.UTF_8));
        }
        assertEquals(List.of("a", "bc", "d|"), parts);
        // An empty separator leaves the whole input as the first piece.
        assertArrayEquals(new byte[] {1, 2}, ByteUtils.byteSplit(new byte[] {1, 2}, new byte[0]).get(0));
        assertArrayEquals(new byte[] {1, 2}, ByteUtils.byteToArray(Arrays.asList((byte) 1, (byte) 2)));
        // An empty list gives null, not an empty array.
        assertNull(ByteUtils.byteToArray(new ArrayList<>()));
        assertArrayEquals(new String[] {"a", "b", "c"}, ByteUtils.splitString("a,b,,c", ",", 0));
        // The empty piece from ",," is dropped in both calls; a limit of 2 keeps only the first
        // two pieces, while 0 keeps all.
        assertArrayEquals(new String[] {"a", "b"}, ByteUtils.splitString("a,b,,c", ",", 2));
    }

    @Test
    public void appendsToEmptiesAndSortsIntArrays() {
        // append takes null as an empty array and adds at the end, giving {3, 1}.
        int[] a = IntArrayUtils.append(IntArrayUtils.append(null, 3), 1);
        assertArrayEquals(new int[] {3, 1}, a);
        // emptyIntArray returns a zero-length array; a itself still holds {3, 1}, which the sort
        // below relies on.
        assertEquals(0, IntArrayUtils.emptyIntArray(a).length);
        IntArrayUtils.sortInts(a);
        assertArrayEquals(new int[] {1, 3}, a);
    }
}
