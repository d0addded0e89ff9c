package CalroVia;

/**
 * The Twofish block cipher core (Schneier et al., 1998), forward direction: the key
 * schedule gives the 40 round-key words and the four key-dependent S-boxes already
 * multiplied by the MDS matrix (4 x 256 words), and processBlock encrypts a 16-byte
 * block with them.
 */
class RoundKeyCipher
{
  private static final int[][] Q0_T = {
    { 0x8, 0x1, 0x7, 0xD, 0x6, 0xF, 0x3, 0x2, 0x0, 0xB, 0x5, 0x9, 0xE, 0xC, 0xA, 0x4 },
    { 0xE, 0xC, 0xB, 0x8, 0x1, 0x2, 0x3, 0x5, 0xF, 0x4, 0xA, 0x6, 0x7, 0x0, 0x9, 0xD },
    { 0xB, 0xA, 0x5, 0xE, 0x6, 0xD, 0x9, 0x0, 0xC, 0x8, 0xF, 0x3, 0x2, 0x4, 0x7, 0x1 },
    { 0xD, 0x7, 0xF, 0x4, 0x1, 0x2, 0x6, 0xE, 0x9, 0xB, 0x3, 0x0, 0x8, 0x5, 0xC, 0xA } };
  private static final int[][] Q1_T = {
    { 0x2, 0x8, 0xB, 0xD, 0xF, 0x7, 0x6, 0xE, 0x3, 0x1, 0x9, 0x4, 0x0, 0xA, 0xC, 0x5 },
    { 0x1, 0xE, 0x2, 0xB, 0x4, 0xC, 0x3, 0x7, 0x6, 0xD, 0xA, 0x5, 0xF, 0x9, 0x0, 0x8 },
    { 0x4, 0xC, 0x7, 0x5, 0x1, 0x6, 0x9, 0xA, 0x0, 0xE, 0xD, 0x8, 0x2, 0xB, 0x3, 0xF },
    { 0xB, 0x9, 0x5, 0x1, 0xC, 0x3, 0xD, 0xE, 0x6, 0x4, 0x7, 0xF, 0x2, 0x0, 0x8, 0xA } };
  private static final int[][] MDS = {
    { 0x01, 0xEF, 0x5B, 0x5B },
    { 0x5B, 0xEF, 0xEF, 0x01 },
    { 0xEF, 0x5B, 0x01, 0xEF },
    { 0xEF, 0x01, 0xEF, 0x5B } };
  private static final int[][] RS = {
    { 0x01, 0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E },
    { 0xA4, 0x56, 0x82, 0xF3, 0x1E, 0xC6, 0x68, 0xE5 },
    { 0x02, 0xA1, 0xFC, 0xC1, 0x47, 0xAE, 0x3D, 0x19 },
    { 0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E, 0x03 } };
  private static final int MDS_POLY = 0x169;
  private static final int RS_POLY = 0x14D;
  private static final int[] Q0 = permutation(Q0_T);
  private static final int[] Q1 = permutation(Q1_T);

  /** The byte permutations q0 and q1, built from their 4-bit tables. */
  private static int[] permutation(int[][] t)
  {
    int[] q = new int[256];
    for (int x = 0; x < 256; ++x) {
      int a = x >>> 4, b = x & 15;
      for (int i = 0; i < 2; ++i) {
        int a1 = a ^ b;
        int b1 = (a ^ ((b >>> 1) | (b << 3)) ^ (8 * a)) & 15;
        a = t[2 * i][a1];
        b = t[2 * i + 1][b1];
      }
      q[x] = (b << 4) | a;
    }
    return q;
  }

  private static int multiply(int a, int b, int poly)
  {
    int result = 0;
    for (; b != 0; b >>>= 1) {
      if ((b & 1) != 0) {
        result ^= a;
      }
      a <<= 1;
      if ((a & 0x100) != 0) {
        a ^= poly;
      }
    }
    return result;
  }

  /** The keyed byte chain of h for byte position j: l holds the k key words, l[0] first. */
  private static int sbox(int j, int y, int[] l, int k)
  {
    boolean[] qa = { true, false, false, true };   // q1, q0, q0, q1 for the fourth word
    boolean[] qb = { true, true, false, false };   // the third word
    boolean[] qc = { false, true, false, true };   // the second word
    boolean[] qd = { false, false, true, true };   // the first word
    boolean[] qe = { true, false, true, false };   // the last q
    if (k == 4) {
      y = (qa[j] ? Q1 : Q0)[y] ^ (l[3] >>> (8 * j)) & 0xFF;
    }
    if (k >= 3) {
      y = (qb[j] ? Q1 : Q0)[y] ^ (l[2] >>> (8 * j)) & 0xFF;
    }
    y = (qc[j] ? Q1 : Q0)[y] ^ (l[1] >>> (8 * j)) & 0xFF;
    y = (qd[j] ? Q1 : Q0)[y] ^ (l[0] >>> (8 * j)) & 0xFF;
    return (qe[j] ? Q1 : Q0)[y];
  }

  /** The MDS column j times the byte y, as a little-endian word. */
  private static int mds(int j, int y)
  {
    int word = 0;
    for (int i = 0; i < 4; ++i) {
      word |= multiply(MDS[i][j], y, MDS_POLY) << (8 * i);
    }
    return word;
  }

  private static int h(int x, int[] l, int k)
  {
    int word = 0;
    for (int j = 0; j < 4; ++j) {
      word ^= mds(j, sbox(j, (x >>> (8 * j)) & 0xFF, l, k));
    }
    return word;
  }

  private static int readInt(byte[] bytes, int offset)
  {
    return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8
        | (bytes[offset + 2] & 0xFF) << 16 | (bytes[offset + 3] & 0xFF) << 24;
  }

  private static void writeInt(int value, byte[] bytes, int offset)
  {
    for (int i = 0; i < 4; ++i) {
      bytes[offset + i] = (byte) (value >>> (8 * i));
    }
  }

  /**
   * Expands a 16, 24 or 32-byte key (a shorter one is padded with zeros) into the 40
   * round-key words and the 4 x 256 S-box table.
   */
  static void expandKey(byte[] key, int[] roundKeys, int[] table)
  {
    int k = key.length <= 16 ? 2 : key.length <= 24 ? 3 : 4;
    byte[] m = java.util.Arrays.copyOf(key, 8 * k);
    int[] even = new int[k], odd = new int[k], s = new int[k];
    for (int i = 0; i < k; ++i) {
      even[i] = readInt(m, 8 * i);
      odd[i] = readInt(m, 8 * i + 4);
      int word = 0;
      for (int r = 0; r < 4; ++r) {
        int v = 0;
        for (int c = 0; c < 8; ++c) {
          v ^= multiply(RS[r][c], m[8 * i + c] & 0xFF, RS_POLY);
        }
        word |= v << (8 * r);
      }
      s[k - 1 - i] = word;    // the S words go in reverse order
    }
    for (int i = 0; i < 20; ++i) {
      int a = h(2 * i * 0x01010101, even, k);
      int b = Integer.rotateLeft(h((2 * i + 1) * 0x01010101, odd, k), 8);
      roundKeys[2 * i] = a + b;
      roundKeys[2 * i + 1] = Integer.rotateLeft(a + 2 * b, 9);
    }
    for (int j = 0; j < 4; ++j) {
      for (int x = 0; x < 256; ++x) {
        table[256 * j + x] = mds(j, sbox(j, x, s, k));
      }
    }
  }

  private static int g(int x, int[] table)
  {
    return table[x & 0xFF] ^ table[256 + ((x >>> 8) & 0xFF)]
        ^ table[512 + ((x >>> 16) & 0xFF)] ^ table[768 + (x >>> 24)];
  }

  /** Encrypts the 16-byte block in place. */
  static void processBlock(byte[] block, int[] roundKeys, int[] table)
  {
    int[] r = new int[4];
    for (int i = 0; i < 4; ++i) {
      r[i] = readInt(block, 4 * i) ^ roundKeys[i];
    }
    for (int round = 0; round < 16; ++round) {
      int t0 = g(r[0], table);
      int t1 = g(Integer.rotateLeft(r[1], 8), table);
      int f0 = t0 + t1 + roundKeys[2 * round + 8];
      int f1 = t0 + 2 * t1 + roundKeys[2 * round + 9];
      int r2 = Integer.rotateRight(r[2] ^ f0, 1);
      int r3 = Integer.rotateLeft(r[3], 1) ^ f1;
      r[2] = r[0];
      r[3] = r[1];
      r[0] = r2;
      r[1] = r3;
    }
    writeInt(r[2] ^ roundKeys[4], block, 0);
    writeInt(r[3] ^ roundKeys[5], block, 4);
    writeInt(r[0] ^ roundKeys[6], block, 8);
    writeInt(r[1] ^ roundKeys[7], block, 12);
  }
}
