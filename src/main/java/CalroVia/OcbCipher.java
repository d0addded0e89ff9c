package CalroVia;

/**
 * Each 16-byte block is XORed with an offset before and after the block transform. The offset
 * starts as the counter encrypted under the tweak keys and is doubled after every block.
 */
class OcbCipher implements Cipher {
	private int[] encryptKeys = new int[64];
	private int[] decryptKeys = new int[64];
	private int rounds = 10;
	
	private int[] tweakKeys = null;
	private byte[] offset = null;
	long counter;
	
	//rekey after 512 bytes encrypted.
	public int rekeyInterval = 512;

	private boolean decrypt; //en- or decrypt

	protected byte[] block = null;

	/**
	 * Creates a new cipher instance.
	 * @param key the key; its first half keys the data blocks, its second half the offsets
	 */
	OcbCipher(byte[] key) {
		// The first half of the key expands into the data keys and the second half into the tweak
		// keys.
		int wordsToExpand = (key.length / 2);
		tweakKeys = new int[64];
		int[] inverseTweakKeys = new int[64];
		block = new byte[16];

		// This round count is also used with the tweak keys in updateOffset.
		rounds = CipherCore.expandKeys(key, 0, wordsToExpand, encryptKeys, decryptKeys);

		CipherCore.expandKeys(key, wordsToExpand, wordsToExpand, tweakKeys, inverseTweakKeys);
	}

	/**
	 * Creates a new cipher instance.
	 * @param key the key; its first half keys the data blocks, its second half the offsets
	 * @param encrypt true for encryption, false for decryption
	 */
	OcbCipher(byte[] key, boolean encrypt) {
		this(key);
		decrypt = encrypt;
	}

	/**
	 * Returns true.
	 */
	@Override
	public boolean isAead() { return true; }

	/**
	 * Returns the key size as 16 (128 bits)
	 */
	@Override
	public int getKeySize() { return 16; }

	/**
	 * Returns the block size as 16 (128 bits)
	 */
	@Override
	public int getBlockSize() { return 16; }

	/**
	 * Processes the whole blocks of the input and writes them to the output.
	 * An application may set "input" and "output" to the same byte array.
	   @param input the input data
   	   @param inputOffset the input offset
   	   @param inputLength the input length
   	   @param output the output buffer
   	   @param outputOffset the output offset
       @return inputLength - inputLength % getBlockSize()  
	 */
	@Override
	public int update(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) throws Exception {
		// Only whole blocks are processed: for 40 input bytes, 32 are processed and 8 are left to
		// the caller.
		int byteCount = ((inputLength / 16) * 16);
		process(input, inputOffset, byteCount, output, outputOffset, false);
		return byteCount;
	}

	/**
	 * Encrypts or decrypts the specified data, including a trailing partial block.
	 * @param input the input data
   	 * @param inputOffset the input offset
   	 * @param inputLength the input length
   	 * @return the output data, of the input length
	 */
	@Override
	public byte[] doFinal(byte[] input, int inputOffset, int inputLength) throws Exception {
		byte[] result = new byte[inputLength];
		process(input, inputOffset, inputLength, result, 0, true);
		return result;
	}

	/**
	 * This recomputes the offset from the new counter. Without it, process derives the offset from
	 * the current counter on first use.
	 */
	public void setCounter(long counter) {
		this.counter = counter;
		offset = new byte[16];
		updateOffset();
	}

	public void setRekeyInterval(int interval) {
		rekeyInterval = interval;
	}
	
	private void updateOffset() {
		ByteArrays.putLong(this.counter, offset, 0, 16);
		CipherCore.encryptBlock(offset, tweakKeys, rounds);
	}

	/* Double the offset register in GF(2^128). */
	private void doubleOffset() {
		byte b = 0, carry = 0;

		for (int bit = 0; bit < 16; ++bit) {
			b = (byte)((offset[bit] >> 7) & 0x01);
			offset[bit] = (byte)(((offset[bit] << 1) + carry) & 0xFF);
			carry = b;
		}

		if (b != 0 ) {
			offset[0] ^= 0x87;
		}
	}

	private void processBlock() {
		if (decrypt) {
			CipherCore.encryptBlock(block, encryptKeys, rounds);
		} else {
			CipherCore.decryptBlock(block, decryptKeys, rounds);
		}
	}

	private void process(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset, boolean finalOp) throws CryptoException {
		if (inputLength == 0) return;
		// A trailing partial block needs at least one full block before it.
		if (inputLength < 16) throw new CryptoException("Invalid Input.");

		int byteCount = inputLength / 16;
		int modulo = inputLength % 16;

		if (!finalOp && modulo > 0) {
			throw new CryptoException("Invalid Input.");
		}

		// With a partial tail, the last full block is left out of the loop and handled together
		// with the tail, in the manner of ciphertext stealing. For 40 bytes, one block goes
		// through the loop, then one full block and 8 tail bytes, giving 40 output bytes.
		int bound = (modulo == 0) ? byteCount : byteCount - 1;

		if (offset == null) {
			offset = new byte[16];
			updateOffset();
		}

		int round = 0;
		for (int m = inputLength; round < bound && m > 0; round++, m -= 16) {
			System.arraycopy(input, inputOffset, block, 0, 16);
			inputOffset += 16;

			// Every rekeyInterval / 16 blocks (32 for 512 bytes) the counter is incremented and
			// the offset recomputed. The round count restarts with each call. rekeyInterval must
			// be at least 16, or this divides by zero.
			if ((round % (rekeyInterval / 16)) == 0 && round != 0) {
				counter++;
				updateOffset();
			}

			for (int round2 = 0; round2 < 16; ++round2) block[round2] ^= offset[round2];
			processBlock();
			for (int round2 = 0; round2 < 16; ++round2) block[round2] ^= offset[round2];

			doubleOffset();

			System.arraycopy(block, 0, output, outputOffset, 16);
			outputOffset += 16;
		}

		if ((round % (rekeyInterval / 16)) == 0 && round != 0) {
			counter++;
			updateOffset();
		}

		if (modulo > 0) {
			// The two final blocks use the offset and its double in an order set by decrypt. When
			// decrypt is false, the offset is saved, doubled and used first, and then restored.
			// When decrypt is true, the current offset is used first and doubled afterwards.
			byte[] old_offset = new byte[16];
			if (!decrypt) {
				System.arraycopy(offset, 0, old_offset, 0, 16);
				doubleOffset();
			}

			System.arraycopy(input, inputOffset, block, 0, 16);
			inputOffset += 16;

			for (int round2 = 0; round2 < 16; ++round2) block[round2] ^= offset[round2];
			processBlock();
			for (int round2 = 0; round2 < 16; ++round2) block[round2] ^= offset[round2];

			if (decrypt) {
				doubleOffset();
			}

			// The first modulo bytes of this result become the short final output. The tail input
			// replaces them in the block, which is processed again.
			byte[] temp0 = new byte[modulo];
			System.arraycopy(block, 0, temp0, 0, modulo);

			System.arraycopy(input, inputOffset, block, 0, modulo);

			if (!decrypt) {
				System.arraycopy(old_offset, 0, offset, 0, 16);
			}

			for (int round2 = 0; round2 < 16; ++round2) block[round2] ^= offset[round2];
			processBlock();
			for (int round2 = 0; round2 < 16; ++round2) block[round2] ^= offset[round2];

			// The full block is written first and the short piece after it, so the output length
			// equals the input length.
			System.arraycopy(block, 0, output, outputOffset, 16);
			outputOffset += 16;
			System.arraycopy(temp0, 0, output, outputOffset, modulo);
		}
	}
}
