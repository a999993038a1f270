package alvonix;

import java.nio.charset.Charset;

/**
 * The Windows code pages a font set can be limited to, with the chars of
 * their bytes 128 to 255 as the JDK's charsets decode them.
 */
final class CodePages {

    /**
     * Shown as "&lt;name&gt; only" in the code page box, and used in the
     * output file name and as the sheet name "&lt;name&gt;.png".
     */
    static final String[] names = {
            "cp1250", "cp1251", "cp1252", "cp1253", "cp1254", "cp1255",
            "cp1256", "cp1257", "cp1258"
    };

    /**
     * tables[i][b - 128] is the char of byte b in code page i. A byte the
     * charset leaves unmapped decodes to U+FFFD.
     */
    static final char[][] tables = new char[names.length][];

    static {
        byte[] upperHalf = new byte[128];
        for (int b = 0; b < 128; b++) {
            upperHalf[b] = (byte) (b + 128);
        }
        for (int i = 0; i < names.length; i++) {
            tables[i] = new String(upperHalf, Charset.forName(names[i])).toCharArray();
        }
    }

    /**
     * Returns the chars 0 to 127 and those of every table, each once, in
     * ascending order.
     */
    static char[] allChars() {
        boolean[] used = new boolean[65536];
        int count = 0;
        for (int c = 0; c < 128; c++) {
            used[c] = true;
            count++;
        }
        for (int i = 0; i < tables.length; i++) {
            for (int b = 0; b < tables[i].length; b++) {
                if (!used[tables[i][b]]) {
                    used[tables[i][b]] = true;
                    count++;
                }
            }
        }
        char[] chars = new char[count];
        for (int c = 0, k = 0; c < used.length; c++) {
            if (used[c]) {
                chars[k++] = (char) c;
            }
        }
        return chars;
    }
}
