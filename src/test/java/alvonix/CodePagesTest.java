/*
 * Checks that allChars returns the chars 0 to 127 and every table char, with no repeats and in
 * ascending order, and checks one known mapping in tables.
 */
package alvonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class CodePagesTest {

    @Test
    public void allCharsHoldsAsciiAndEveryTableCharOnceAscending() {
        // Index 2 is cp1252 in names, and 0x80 - 128 picks the first upper-half byte.
        assertEquals('\u20ac', CodePages.tables[2][0x80 - 128]);
        char[] all = CodePages.allChars();
        // Strictly ascending order also proves that no char appears twice, which the binary
        // searches below depend on.
        for (int i = 1; i < all.length; i++) {
            assertTrue(all[i - 1] < all[i]);
        }
        for (char c = 0; c < 128; c++) {
            assertTrue(Arrays.binarySearch(all, c) >= 0);
        }
        for (char[] table : CodePages.tables) {
            for (char c : table) {
                assertTrue(Arrays.binarySearch(all, c) >= 0);
            }
        }
    }
}
