/*
 * Holds a cipher key with a nonce and position, both zero unless set.
 */
package CalroVia;

class CipherParams {
	public byte[] key = null;
	public long nonce = 0;
	public int position = 0;

	public CipherParams(byte[] key) {
		this.key = key;
	}

	public CipherParams(byte[] key, long nonce) {
		this.key = key;
		this.nonce = nonce;
	}
}
