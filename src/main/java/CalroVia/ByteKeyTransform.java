package CalroVia;

/**
 * Block transform keyed by a byte sequence.
 * 
 * @see AbstractBlockCipher
 */
class ByteKeyTransform extends AbstractBlockCipher {
  
    /**
     * Key words derived from the byte key.
     */
    private int[] state = new int[4];
        
    /**
     * Constructs a new ByteKeyTransform object initialized with the given key.
     * @param key The encryption key represented by bytes.
     * @param initialVector The initial vector of this transformer.
     */ 
    ByteKeyTransform(byte[] key, byte[] initialVector, int format, int version, int operationMode, int internalKeySize) {
        super(initialVector, operationMode, operationMode, format, version, internalKeySize);
        // expandKey fills the four key words in state before either ready flag is set.
        KeySchedule.expandKey(key, state);
        keyInitialized = true;
        stateInitialized = true;
    }

    /**
     * Transforms the buffer with the key words.
     * @throws Exception If an error occurs during the transformation.
     */  
    @Override
    protected void transform()
           throws Exception {
        // Works on buffer in place; every block uses the same four words set in the constructor.
        KeySchedule.process(buffer, state);
    }
}
