/*
 * Block cipher engine: the constructor expands the byte key into the four-int key and stores the
 * round count, with padding and chaining enabled. process works on the inherited state, encrypting
 * when the inherited mode is 3 or 4 and decrypting otherwise.
 */
package CalroVia;

class CipherBlockMode extends BlockCipherEngine
{
	private int[] key = new int[4]; /* The key */
	private int rounds = 32;
	private int blockSize = 0;
	
	CipherBlockMode(byte[] key, byte[] data, int blockSize, int keySize, int rounds, int mode, int direction)
	{
		super(data, 8, 8, blockSize, keySize, direction);

		// Fills the four-element key array from the byte key before any block is processed.
		CipherUtils.expandKey(key, this.key);
		this.rounds = rounds;

		this.blockSize = mode;

		this.usePadding = true;
		this.useChaining = true;
	}

	@Override
	protected void process() throws Exception
	{
		if (this.mode == 4 || this.mode == 3)
			CipherUtils.encryptBlock(this.state, this.key, this.rounds, this.blockSize);
		else
			CipherUtils.decryptBlock(this.state, this.key, this.rounds, this.blockSize);
	}
}
