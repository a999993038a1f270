package app.codec;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUnescaperTest {

	@Test
	public void escapesDecodeAndDigitReadingKeepsTheFirstNonDigit() {
		assertEquals("a\nb\tc\\d", StringUnescaper.unescape("a\\nb\\tc\\\\d"));
		assertEquals("ABC", StringUnescaper.unescape("\\u0041BC"));
		assertEquals("ABC", StringUnescaper.unescape("\\101BC"));
		assertEquals("A x", StringUnescaper.unescape("\\u41 x"));
		assertEquals("\u0001 x", StringUnescaper.unescape("\\1 x"));
		assertEquals("plain text", StringUnescaper.unescape("plain text"));
	}
}
