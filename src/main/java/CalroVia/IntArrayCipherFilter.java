/*
 * Adapts WordBlockCipher to the shared block engine, expanding the key into a four-word state at
 * construction. For each block it decrypts when mode is 3 or 4 and encrypts for any other mode.
 */
package CalroVia;

class IntArrayCipherFilter extends BlockCipherEngine {
	private int[] state = new int[4];

	IntArrayCipherFilter(byte[] key, byte[] iv, int mode, int padding, int blockSize, int options) {
		super(iv, blockSize, blockSize, mode, padding, options);
		WordBlockCipher.expandKey(key, state);
		keyInitialized = true;
		ready = true;
	}

	@Override
	protected void transform() throws Exception {
		if (mode != 4 && mode != 3) {
			WordBlockCipher.encryptBlock(block, state);
		} else {
			WordBlockCipher.decryptBlock(block, state);
		}

	}
}
