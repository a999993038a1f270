/*
 * Encodes a BufferedImage as an 8-bit greyscale PNG, each pixel the integer mean of its red, green
 * and blue values. writePng builds each chunk's type and body in one reused in-memory buffer and
 * hands it to writeChunk, which adds the length prefix and CRC. Rows are deflated into IDAT
 * chunks, and an optional listener hears the row total and each finished row.
 */
package app.codec;

import app.progress.ProgressListener;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public final class PngWriter {

	private static CRC32 crc = new CRC32();

	public static void writePng(BufferedImage image, DataOutputStream out, ProgressListener progressListener)
			throws IOException {
		int width = image.getWidth(), height = image.getHeight();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(data);
		// Write file header
		out.writeLong(0x89504e470d0a1a0aL);
		// Write IHDR chunk
		dataOut.writeInt(0x49484452);
		dataOut.writeInt(width);
		dataOut.writeInt(height);
		//Bit depth = 8
		dataOut.writeByte(8);
		// Colour type = 0 (greyscale)
		dataOut.writeByte(0);
		// Compression method = 0
		dataOut.writeByte(0);
		// Filter method = 0
		dataOut.writeByte(0);
		// Interlace method = 0
		dataOut.writeByte(0);
		// Write IHDR chunk content to file
		writeChunk(out, data.toByteArray());
		// Clearing the buffer after each chunk keeps the IHDR bytes out of the following IDAT.
		data.reset();
		// Begin image scan
		if (progressListener != null) {
			progressListener.begin();
			progressListener.setTotalRows(height);
		}
		// Write IDAT chunk
		dataOut.writeInt(0x49444154);
		Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, false);
		DeflaterOutputStream defl = new DeflaterOutputStream(data, deflater);
		int[] cur = new int[width + 1], prev = new int[width + 1], row = new int[width];
		byte[][] scanLines = new byte[5][width + 1];
		int[] absSum = new int[scanLines.length];
		int[] filterChoice = new int[scanLines.length];
		for (int y = 0; y < height; ++y) {
			image.getRGB(0, y, width, 1, row, 0, width);
			int n = 0;
			for (int i = 0; i < width; ++i)
				cur[++n] = (((row[i] >> 16) & 0xFF) + ((row[i] >> 8) & 0xFF) + (row[i] & 0xFF)) / 3;
			if (0 < scanLines.length) {
				// Filter type 0 (none) must lead every scanline.
				scanLines[0][0] = 0;
				absSum[0] = 0;
				for (int i = 1; i <= 1; ++i) {
					scanLines[0][i] = (byte) cur[i];
					absSum[0] += Math.abs(scanLines[0][i]);
				}
				for (int i = 2; i < cur.length; ++i) {
					scanLines[0][i] = (byte) cur[i];
					absSum[0] += Math.abs(scanLines[0][i]);
				}
			}
			System.arraycopy(cur, 0, prev, 0, cur.length);
			defl.write(scanLines[0]);
			++filterChoice[0];
			// Once compressed output reaches 65536 bytes, the current IDAT is written and a new
			// one is started with its type; decoders join the IDAT data back into one zlib stream.
			if (data.size() >= (1 << 16)) {
				writeChunk(out, data.toByteArray());
				data.reset();
				dataOut.writeInt(0x49444154);
			}
			if (progressListener != null) progressListener.rowWritten();
		}
		// finish() flushes the remaining deflate output and the zlib trailer into the final IDAT.
		defl.finish();
		deflater.end();
		writeChunk(out, data.toByteArray());
		data.reset();
		// Write IEND chunk
		dataOut.writeInt(0x49454E44);
		writeChunk(out, data.toByteArray());
		data.close();
	}

	private static void writeChunk(DataOutputStream out, byte[] data) throws IOException {
		// The length excludes the 4-byte chunk type at the start of data, while the CRC covers
		// type and body together.
		out.writeInt(data.length - 4);
		out.write(data);
		crc.reset();
		crc.update(data);
		out.writeInt((int) crc.getValue());
	}
}
