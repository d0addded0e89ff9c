/*
 * Mutable holder for one crypto operation: its parameters, two key buffers sized by params.size,
 * and 32-byte salt, IV and digest arrays. Blocks, cipherText and mac are left null by the
 * constructor.
 */
package CalroVia;

class CryptoState {
    public final CryptoParams params;
    public final KeyBuffer keyA;
    public final KeyBuffer keyB;
    public final byte[] salt;
    public final byte[] iv;
    public final byte[] digest;
    public CryptoBlock[] blocks;
    public byte[] cipherText;
    public byte[] mac;
    
    public CryptoState(CryptoParams pars) {
        this.params = pars;
        this.keyA = new KeyBuffer(pars.size);
        this.keyB = new KeyBuffer(pars.size);
        this.salt = new byte[32];
        this.iv = new byte[32];
        this.digest = new byte[32];
    }
}
