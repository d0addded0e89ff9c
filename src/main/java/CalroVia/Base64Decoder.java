package CalroVia;

/**
 * Decodes the standard Base64 alphabet. The group being built is kept in fields, so symbols left
 * over at the end of one call are finished by the next call on the same instance. One instance
 * should therefore not be shared between streams or threads.
 */
class Base64Decoder
{
	/**
	 * Indexed by ASCII code. It holds the 6-bit value of each alphabet character, -1 for
	 * characters to skip, and 99 for '='.
	 */
	private static final byte[] DECODE_TABLE;

	private static final int TABLE_SIZE;

	private byte[] quad = new byte[4];

	private int quadCount = 0;

	static
	{
		// 128 entries cover 7-bit ASCII. Entries not assigned below keep the default value 0.
		final byte[] DT = new byte[128];

		DECODE_TABLE = DT;
		TABLE_SIZE = DT.length;

		int i = 0;

		DT[i++] = -1; // 0
		DT[i++] = -1; // 1
		DT[i++] = -1; // 2
		DT[i++] = -1; // 3
		DT[i++] = -1; // 4
		DT[i++] = -1; // 5
		DT[i++] = -1; // 6
		DT[i++] = -1; // 7
		DT[i++] = -1; // 8
		DT[i++] = -1; // 9
		DT[i++] = -1; // 10
		DT[i++] = -1; // 11
		DT[i++] = -1; // 12
		DT[i++] = -1; // 13
		DT[i++] = -1; // 14
		DT[i++] = -1; // 15
		DT[i++] = -1; // 16
		DT[i++] = -1; // 17
		DT[i++] = -1; // 18
		DT[i++] = -1; // 19
		DT[i++] = -1; // 20
		DT[i++] = -1; // 21
		DT[i++] = -1; // 22
		DT[i++] = -1; // 23
		DT[i++] = -1; // 24
		DT[i++] = -1; // 25
		DT[i++] = -1; // 26
		DT[i++] = -1; // 27
		DT[i++] = -1; // 28
		DT[i++] = -1; // 29
		DT[i++] = -1; // 30
		DT[i++] = -1; // 31
		DT[i++] = -1; // 32
		DT[i++] = -1; // 33
		DT[i++] = -1; // 34
		DT[i++] = -1; // 35
		DT[i++] = -1; // 36
		DT[i++] = -1; // 37
		DT[i++] = -1; // 38
		DT[i++] = -1; // 39
		DT[i++] = -1; // 40
		DT[i++] = -1; // 41
		DT[i++] = -1; // 42
		DT[i++] = 62; // 43 '+'
		DT[i++] = -1; // 44
		DT[i++] = -1; // 45
		DT[i++] = -1; // 46
		DT[i++] = 63; // 47 '/'
		DT[i++] = 52; // 48 '0'
		DT[i++] = 53; // 49 '1'
		DT[i++] = 54; // 50 '2'
		DT[i++] = 55; // 51 '3'
		DT[i++] = 56; // 52 '4'
		DT[i++] = 57; // 53 '5'
		DT[i++] = 58; // 54 '6'
		DT[i++] = 59; // 55 '7'
		DT[i++] = 60; // 56 '8'
		DT[i++] = 61; // 57 '9'
		DT[i++] = -1; // 58
		DT[i++] = -1; // 59
		DT[i++] = -1; // 60
		DT[i++] = 99; // 61 '='
		DT[i++] = -1; // 62
		DT[i++] = -1; // 63
		DT[i++] = -1; // 64
		DT[i++] = 0; // 65 'A'
		DT[i++] = 1; // 66 'B'
		DT[i++] = 2; // 67 'C'
		DT[i++] = 3; // 68 'D'
		DT[i++] = 4; // 69 'E'
		DT[i++] = 5; // 70 'F'
		DT[i++] = 6; // 71 'G'
		DT[i++] = 7; // 72 'H'
		DT[i++] = 8; // 73 'I'
		DT[i++] = 9; // 74 'J'
		DT[i++] = 10; // 75 'K'
		DT[i++] = 11; // 76 'L'
		DT[i++] = 12; // 77 'M'
		DT[i++] = 13; // 78 'N'
		DT[i++] = 14; // 79 'O'
		DT[i++] = 15; // 80 'P'
		DT[i++] = 16; // 81 'Q'
		DT[i++] = 17; // 82 'R'
		DT[i++] = 18; // 83 'S'
		DT[i++] = 19; // 84 'T'
		DT[i++] = 20; // 85 'U'
		DT[i++] = 21; // 86 'V'
		DT[i++] = 22; // 87 'W'
		DT[i++] = 23; // 88 'X'
		DT[i++] = 24; // 89 'Y'
		DT[i++] = 25; // 90 'Z'
		DT[i++] = -1; // 91
		DT[i++] = -1; // 92
		DT[i++] = -1; // 93
		DT[i++] = -1; // 94
		DT[i++] = -1; // 95
		DT[i++] = -1; // 96
		DT[i++] = 26; // 97 'a'
		DT[i++] = 27; // 98 'b'
		DT[i++] = 28; // 99 'c'
		DT[i++] = 29; // 100 'd'
		DT[i++] = 30; // 101 'e'
		DT[i++] = 31; // 102 'f'
		DT[i++] = 32; // 103 'g'
		DT[i++] = 33; // 104 'h'
		DT[i++] = 34; // 105 'i'
		DT[i++] = 35; // 106 'j'
		DT[i++] = 36; // 107 'k'
		DT[i++] = 37; // 108 'l'
		DT[i++] = 38; // 109 'm'
		DT[i++] = 39; // 110 'n'
		DT[i++] = 40; // 111 'o'
		DT[i++] = 41; // 112 'p'
		DT[i++] = 42; // 113 'q'
		DT[i++] = 43; // 114 'r'
		DT[i++] = 44; // 115 's'
		DT[i++] = 45; // 116 't'
		DT[i++] = 46; // 117 'u'
		DT[i++] = 47; // 118 'v'
		DT[i++] = 48; // 119 'w'
		DT[i++] = 49; // 120 'x'
		DT[i++] = 50; // 121 'y'
		DT[i++] = 51; // 122 'z'
	}

	/**
	 * Constructor
	 */
	public Base64Decoder()
	{
	}

	/**
	 * Decode a specified byte array into a new byte array. Does not attempt to deal with malformed {@code Base64} character sequences, just ignores them<br>
	 * 
	 * @param src source array
	 * @param seg offset into the source array
	 * @param len number of bytes in the source array to decode
	 * @return new array containing the decoded bytes from the subset of the source array
	 */
	public byte[] decode(byte[] src, int seg, int len)
	{
		// end is exclusive. seg + len must not pass src.length, or src[ptr] throws
		// ArrayIndexOutOfBoundsException.
		int end = len + seg;
		int ptr = seg;
		int req = 0;
		ByteBuffer2 bok = new ByteBuffer2();
		byte[] bytes;

		while (ptr < end)
		{
			while (quadCount < 4)
			{
				if (ptr >= end)
				{
					break;
				}

				// Java bytes are signed, so input bytes 128 to 255 are negative here. This check
				// keeps them out of the table index.
				if (src[ptr] >= 0 && src[ptr] < TABLE_SIZE)
				{
					// Skipped symbols, such as line breaks and spaces, do not count toward the
					// group.
					if (DECODE_TABLE[src[ptr]] >= 0)
					{
						quad[quadCount++] = DECODE_TABLE[src[ptr]];
					}
				}

				ptr++;
			}

			// An incomplete group is not decoded. quadCount is left as it is, so the next call
			// continues the same group.
			if (quadCount < 4)
			{
				// probably missing trailer padding. Ignore.
				break;
			}

			// 99 marks '=' padding: two pads give one byte, one pad gives two bytes
			if (quad[3] == 99)
			{
				req = (quad[2] == 99 ? 1 : 2);
			}
			else
			{
				req = 3;
			}

			switch (req)
			{
				// With two pads only the first two symbols carry data.
				case 1:
					// The shift can set bits above the low eight. The mask and the byte cast keep
					// only the low eight.
					bok.append((byte) ((quad[0] << 2 | quad[1] >>> 4) & 0xFF));
					break;
				case 2:
					bok.append((byte) ((quad[0] << 2 | quad[1] >>> 4) & 0xFF));
					bok.append((byte) ((quad[1] << 4 | quad[2] >>> 2) & 0xFF));
					break;
				case 3:
					// For example, "TWFu" gives 19, 22, 5, 46, which decode to bytes 77, 97, 110
					// ("Man").
					bok.append((byte) ((quad[0] << 2 | quad[1] >>> 4) & 0xFF));
					bok.append((byte) ((quad[1] << 4 | quad[2] >>> 2) & 0xFF));
					bok.append((byte) ((quad[2] << 6 | quad[3]) & 0xFF));
			}

			// Cleared only after a full group, so a partial group survives the end of the input.
			quadCount = 0;
		}

		// Convert read bytes into byte array in memory
		bytes = bok.getBytes();

		return bytes;
	}
}
