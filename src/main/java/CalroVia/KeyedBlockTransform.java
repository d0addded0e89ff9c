/*
 * Block transform that expands the key into round keys once, at construction. It then runs each
 * block in place through BlockCipherCore, with the shared engine handling IV, mode and padding.
 * Because the round keys never change after construction, the transform is flagged as reusable and
 * able to process many blocks.
 */
package CalroVia;

class KeyedBlockTransform extends BlockCipherEngine {
    private int[] roundKeys;
    
    KeyedBlockTransform(final byte[] key,
    		final byte[] iv,
    		final int mode,
    		final int padMode,
    		final int blockSize) {
        super(iv, 8, 8, mode, padMode, blockSize);
        this.roundKeys = BlockCipherCore.expandKey(key);
        this.canReuseTransform = true;
        this.canTransformMultipleBlocks = true;
    }
    
    @Override
    protected void transform() throws Exception {
        // Modes 3 and 4 run the block cipher forward in both directions
        if (this.cipherMode == 4 || this.cipherMode == 3) {
            BlockCipherCore.encryptBlock(this.block, this.roundKeys);
        }
        else {
            BlockCipherCore.decryptBlock(this.block, this.roundKeys);
        }
    }
}
