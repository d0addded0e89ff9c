/*
 * Encrypts and decrypts a single 8-byte block in place with TEA. The block is treated as two
 * big-endian 32-bit halves, and the 16-byte key as four big-endian integers loaded by loadKey.
 */
package CalroVia;

/**
 * TEA (Tiny Encryption Algorithm) operations on an 8-byte block with a
 * 128-bit key given as four integers.
 */
public class Tea {

   private static int readInt(byte[] block, int offset) {
      // Each byte is masked after shifting because Java bytes are signed and would otherwise
      // sign-extend into the higher bits.
      return (block[offset] << 24) & 0xFF000000
          | (block[offset + 1] << 16) & 0x00FF0000
          | (block[offset + 2] << 8) & 0x0000FF00
          | (block[offset + 3]) & 0x000000FF;
   }

   private static void writeInt(int value, byte[] block, int offset) {
      block[offset + 0] = (byte)(value >>> 24);
      block[offset + 1] = (byte)(value >>> 16);
      block[offset + 2] = (byte)(value >>> 8);
      block[offset + 3] = (byte)(value);
   }

   static void loadKey(byte[] value, int[] key) {
     for (int i = 0; i < 4; ++i) { // convert the key from bytes to integers
       key[i] = readInt(value, i * 4);
     }
   }

   static void encrypt(byte[] data, int[] key, int rounds) {
     int delta = 0x9E3779B9;
     int sum   = 0;
     int y     = readInt(data, 0);
     int z     = readInt(data, 4);

     // Every round advances sum by delta, then mixes z into y and the new y into z. The int
     // arithmetic wraps, and the cipher relies on that.
     for (int i = 0; i < rounds; ++i) {
       sum += delta;
       y   += (((z << 4) + key[0]) ^ (z + sum)) ^ ((z >>> 5) + key[1]);
       z   += (((y << 4) + key[2]) ^ (y + sum)) ^ ((y >>> 5) + key[3]);
     }
     writeInt(y, data, 0);
     writeInt(z, data, 4);
   }

   static void decrypt(byte[] data, int[] key, int rounds) {
     int delta = 0x9E3779B9;
     // Decryption starts sum at delta times rounds, the value encryption ends with. It undoes the
     // steps in reverse: z before y, then sum is stepped back.
     int sum   = rounds == 32 ? 0xC6EF3720 : (delta * rounds); // precomputed delta * 32
     int y     = readInt(data, 0);
     int z     = readInt(data, 4);

     for (int i = 0; i < rounds; ++i) {
       z   -= (((y << 4) + key[2]) ^ (y + sum)) ^ ((y >>> 5) + key[3]);
       y   -= (((z << 4) + key[0]) ^ (z + sum)) ^ ((z >>> 5) + key[1]);
       sum -= delta;
     }
     writeInt(y, data, 0);
     writeInt(z, data, 4);
   }
}
