/*
 * Writes a 400 by 300 image of random colours through PngWriter.writePng. The test checks the
 * order of the progress callbacks, checks that the pixel data is split over more than one IDAT
 * chunk, and checks that ImageIO decodes each pixel to the integer mean of its three channels.
 */
package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.progress.ProgressListener;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;

public class PngWriterTest {

	@Test
	public void writesMeanGreyOverSeveralIdatChunksAndReportsEachRow() throws Exception {
		// Random pixels barely compress, so 400 x 300 needs more than one 64 KiB IDAT chunk.
		int width = 400, height = 300;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(7);
		for (int y = 0; y < height; ++y)
			for (int x = 0; x < width; ++x)
				image.setRGB(x, y, random.nextInt(0x1000000));
		final StringBuilder calls = new StringBuilder();
		final int[] rows = new int[1];
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PngWriter.writePng(image, new DataOutputStream(bytes), new ProgressListener() {
			public void begin() { calls.append("begin "); }
			public void setTotalRows(int total) { calls.append("total=" + total); }
			public void rowWritten() { ++rows[0]; }
		});
		// begin must come first and be called once, followed by one total equal to the height and
		// then one rowWritten per row.
		assertEquals("begin total=" + height, calls.toString());
		assertEquals(height, rows[0]);

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		// Skips the 8-byte PNG signature; each chunk then has a length, a type, its data and a
		// 4-byte CRC.
		in.skipBytes(8);
		int idatChunks = 0;
		while (in.available() > 0) {
			int length = in.readInt();
			// 0x49444154 is the chunk type IDAT written as four ASCII bytes.
			if (in.readInt() == 0x49444154) ++idatChunks;
			in.skipBytes(length + 4);
		}
		assertTrue(idatChunks > 1);

		BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals(width, decoded.getWidth());
		assertEquals(height, decoded.getHeight());
		for (int y = 0; y < height; ++y)
			for (int x = 0; x < width; ++x) {
				int rgb = image.getRGB(x, y);
				// Integer mean of red, green and blue; for example, (255 + 0 + 1) / 3 = 85.
				int grey = (((rgb >> 16) & 0xFF) + ((rgb >> 8) & 0xFF) + (rgb & 0xFF)) / 3;
				assertEquals(grey, decoded.getRaster().getSample(x, y, 0));
			}
	}
}
