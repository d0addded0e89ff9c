/*
 * Block transform that runs CipherUtils.processBlock over the inherited buffer, using four int key
 * words loaded from ivBytes, a round count and a variant value.
 */
package CalroVia;

class StreamCipherEngine extends AbstractBlockCipher {
    private int[] keyWords = new int[4];
    private int rounds = 32;
    private int variant = 0;

    StreamCipherEngine(byte[] ivBytes, byte[] keyBytes, int keySize, int iterations, int variant, int isEncrypt, int variantType) {
        super(keyBytes, 8, 8, keySize, iterations, variantType);
        CipherUtils.loadKey(ivBytes, keyWords);/* initialize key */
        // rounds is set from the argument named variant, and variant from the argument named
        // isEncrypt.
        this.rounds = variant;
        this.variant = isEncrypt;
        initialized = true;
        keyed = true;
    }

    @Override
    protected void transform() throws Exception {
        CipherUtils.processBlock(buffer, keyWords, rounds, variant);
    }

}
