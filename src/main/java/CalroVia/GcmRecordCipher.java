package CalroVia;

/**
 * Encrypts and decrypts NSR-UDP records.
 */
class GcmRecordCipher {

    private AeadCipher cipher = null;
    private byte[] sessionKey = null;
    private byte[] nonce = null;

    public void initialize(String flags, String secret, String salt, boolean isClient) {
        try {
            if (StringUtils.containsIgnoreCase(flags, "AES256GCM")) {
                this.cipher = AeadCipher.forSuite(4866);
            }
            else if (StringUtils.containsIgnoreCase(flags, "AES128GCM")) {
                this.cipher = AeadCipher.forSuite(4865);
            }
            else if (StringUtils.containsIgnoreCase(flags, "AES256")) {
                this.cipher = AeadCipher.forSuite(53);
            }
            else {
                this.cipher = AeadCipher.forSuite(47);
            }
        }
        catch (Exception exc) {
            throw new CodecException(exc);
        }
        try {
            //session key is generated the same way for all ciphers, regardless of aes mode
            this.sessionKey = Pbkdf2.deriveKey(
                    1024, "sha256", secret, ByteArrays.toBytes(salt), cipher.getKeyLength());
            this.cipher.init(this.sessionKey, null);
        }
        catch (CryptoException exc) {
            throw new CodecException(exc);
        }
    }

    /**
     * For AEAD ciphers, sets up the nonce, the associated data and, when
     * decrypting, the tag taken from the end of the record.
     */
    public void applyAead(boolean encrypt, byte[] bytes, int offset, int length)  {
        if (!this.cipher.isAead()) {
            return;
        }

        byte[] nonce = null;
        int size = this.cipher.getIvLength();
        if (encrypt) {
            if (this.nonce == null) {
                this.nonce = RandomBytes.generate(size);
            }
            nonce = this.nonce;
        }
        else {
            nonce = ByteArrays.slice(bytes, offset, size);
        }
        byte[] aad = ByteArrays.toBytes("NSRUDP_tag");
        byte[] tag = null;
        if (!encrypt) {
            tag = ByteArrays.slice(bytes, offset + length - this.cipher.getTagLength(), this.cipher.getTagLength());
        }
        try {
            this.cipher.initAead(nonce, aad, tag);
        }
        catch (Exception exc) {
            throw new CodecException(exc);
        }
    }

    /**
     * Pads plain text and returns the nonce followed by the encrypted array.
     */
    public byte[] encrypt(byte[] bytes, int offset, int length) {
        try {
            int size = this.cipher.getIvLength();
            byte[] nonce = this.nonce; //set in applyAead
            if (!this.cipher.isAead()) {
                nonce = RandomBytes.generate(size);
            }
            this.cipher.init(this.sessionKey, nonce);

            //prepend padding length byte and padding
            length++; //for padding length byte
            int len = this.cipher.getBlockSize() / 8;
            int padding = (length % len);
            if (padding != 0) {
                padding = len - padding;
            }
            ByteWriter writer = new ByteWriter();
            writer.write(padding);
            if (padding > 0) {
                writer.writeBytes(new byte[padding]);
            }
            writer.write(bytes, offset, length - 1); //length includes the padding length byte

            bytes = this.cipher.encrypt(writer.toByteArray());

            byte[] iv = new byte[size + bytes.length];
            System.arraycopy(nonce, 0, iv, 0, size);
            System.arraycopy(bytes, 0, iv, size, bytes.length);
            return iv;
        }
        catch (Exception exc) {
            throw new CodecException(exc);
        }
    }

    /**
     * Decrypts the record and strips its padding.
     */
    public byte[] decrypt(byte[] bytes, int offset, int length) {
        try {
            int size = this.cipher.getIvLength();
            byte[] iv = ByteArrays.slice(bytes, offset, size);
            this.cipher.init(this.sessionKey, iv);

            int len = length - size;
            if (this.cipher.isAead()) {
                len -= this.cipher.getTagLength();
            }
            bytes = ByteArrays.slice(bytes, offset + size, len);

            bytes = this.cipher.decrypt(bytes);

            //skip over padding value
            len = (bytes[0] & 0xFF) + 1; //skip length byte plus number of padding bytes
            return ByteArrays.slice(bytes, len, bytes.length - len);
        }
        catch (Exception exc) {
            throw new CodecException(exc);
        }
    }
}
