/*
 * Plugs RoundKeyCipher into the shared block engine with 16-byte blocks, expanding the key into
 * state and table once at construction and running each block through processBlock.
 */
package CalroVia;

class CipherStreamEngine extends BlockCipherEngine {
	private int[] state = new int[40];
	private int[] table = new int[1024];

	CipherStreamEngine(byte[] key, byte[] iv, int mode, int padding, int options) {
		super(iv, 16, 16, mode, padding, options);
		RoundKeyCipher.expandKey(key, state, table);
		hasKey = true;
		hasIv = true;
	}

	@Override
	protected void process() throws Exception {
		RoundKeyCipher.processBlock(block, state, table);
	}
}
