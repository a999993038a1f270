package app.codec;

import alvonix.MainFrame;
import alvonix.ColorListener;

import java.awt.Color;

// Class StringUnescaper |A class used to convert escaped characters to their unescaped form
public final class StringUnescaper implements ColorListener {

	// Handles the escapes b, f, n, r, t and backslash, up to four hex digits after 'u',
	// and otherwise up to three octal digits; digit reading stops at the first non-digit
	public static String unescape(String s) {
		StringBuffer sb = new StringBuffer(s.length());

		// Each pass copies text up to the next backslash, decodes one escape, then continues on
		// the rest.
		while (s.length() > 0) {
			int pos, code, start = 0;

			if ((pos = s.indexOf('\\')) < 0) {
				sb.append(s);
				break;
			}

			sb.append(s.substring(start, pos));
			pos++;
			// A backslash at the very end has no digits after it, so it gives char 0.
			char next = pos < s.length() ? Character.toLowerCase(s.charAt(pos)) : 0;
			if ((code = "bfnrt\\".indexOf(next)) >= 0) {
				sb.append("\b\f\n\r\t\\".charAt(code));
				start = pos + 1;
			} else if (next == 'u') {
				pos++;
				code = 0;
				for (int i = 0; i < 4 && pos < s.length()
						&& (start = "0123456789ABCDEF".indexOf(Character.toUpperCase(s.charAt(pos)))) >= 0; ++i, ++pos)
					code = (code << 4) | start;
				sb.append((char) code);
				start = pos;
			} else {
				code = 0;
				// \101 gives 64 + 0 + 1 = 65, 'A'; with no digits, char 0 is appended.
				for (int i = 0; i < 3 && pos < s.length()
						&& (start = "01234567".indexOf(s.charAt(pos))) >= 0; ++i, ++pos)
					code = (code << 3) | start;
				sb.append((char) code);
				start = pos;
			}
			s = s.substring(start);
		}
		return sb.toString();
	}

	private MainFrame frame;

	public StringUnescaper() {
	}

	public StringUnescaper(MainFrame frame) {
		this.frame = frame;
	}

	@Override
	public final void onColorChosen(Color color) {
		// Recolours the preview text, then redraws so the change shows.
		MainFrame.getPreviewLabel(frame).setForeground(color);
		frame.updatePreview();
	}
}
