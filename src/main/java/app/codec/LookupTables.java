package app.codec;

// Class LookupTables |A class used to store some useful lookup tables.
public final class LookupTables {

	private static int squares[] = new int[256 + 255];

	static {
		// Index 255 + d holds d squared, for d from -255 to 255.
		for (int i = -255; i <= 255; ++i)
			squares[255 + i] = i * i;
	}

	private static int powersOfTwo[] = new int[8 + 1];

	static {
		for (int i = 0; i <= 8; i++)
			powersOfTwo[i] = 1 << (15 - i);
	}
}
