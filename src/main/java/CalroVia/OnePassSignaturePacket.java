/*
 * Models an OpenPGP one-pass signature packet (tag 4) in its version 3 and version 6 forms. Beside
 * the shared header fields it holds a key ID for version 3, or a salt and fingerprint for version
 * 6. Every getter calls update() before reading a field, and every setter calls beginWrite() only
 * when the value actually changes. writeBody and parseBody are the two directions of the same byte
 * layout.
 */
package CalroVia;

public class OnePassSignaturePacket extends PgpPacket {
	private int version;
	private int signatureType;
	private int publicKeyAlgorithm;
	private int hashAlgorithm;

	private ByteBuffer2 keyId = new ByteBuffer2();
	private ByteBuffer2 salt = new ByteBuffer2();
	private ByteBuffer2 fingerprint = new ByteBuffer2();
	private boolean nested;

	/**
	 * The defaults describe a version 3 packet, so a key ID must be set before writing or
	 * writeBody throws error 114.
	 */
	public OnePassSignaturePacket() {
		setTag(4);
		version = 3;
		signatureType = 0;
		publicKeyAlgorithm = 1;
		hashAlgorithm = 2;
		nested = false;
	}

	public int getVersion() {
		update();
		return version;
	}

	public void setVersion(int version) {
		if (this.version != version) {
			this.version = version;
			beginWrite();
		}
	}

	public int getSignatureType() {
		update();
		return signatureType;
	}

	public void setSignatureType(int sigType) {
		if (signatureType != sigType) {
			signatureType = sigType;
			beginWrite();
		}
	}

	public int getPublicKeyAlgorithm() {
		update();
		return publicKeyAlgorithm;
	}

	public void setPublicKeyAlgorithm(int pkAlgorithm) {
		if (publicKeyAlgorithm != pkAlgorithm) {
			publicKeyAlgorithm = pkAlgorithm;
			beginWrite();
		}
	}

	public int getHashAlgorithm() {
		update();
		return hashAlgorithm;
	}

	public void setHashAlgorithm(int hashAlgorithm) {
		if (this.hashAlgorithm != hashAlgorithm) {
			this.hashAlgorithm = hashAlgorithm;
			beginWrite();
		}
	}

	public byte[] getKeyId() {
		update();
		return keyId.getBytes();
	}

	/**
	 * Only the first len bytes of id are compared and stored; an identical ID leaves the packet
	 * unmarked.
	 */
	public void setKeyId(byte[] id, int len) {
		if (!keyId.equalsBytes(id, len)) {
			keyId.setValue(id, len);

			beginWrite();
		}
	}

	public void setFingerprint(
			byte[] fprint,
			int len) {
		if (!fingerprint.equalsBytes(fprint, len)) {
			fingerprint.setValue(fprint, len);

			beginWrite();
		}
	}

	public byte[] getSalt() {
		update();
		return salt.getBytes();
	}

	public void setSalt(byte[] salt, int len) {
		if (!this.salt.equalsBytes(salt, len)) {
			this.salt.setValue(salt, len);

			beginWrite();
		}
	}

	public boolean isNested() {
		update();
		return nested;
	}

	public void setNested(boolean nested) {
		if (this.nested != nested) {
			this.nested = nested;
			beginWrite();
		}
	}

	@Override
	protected void writeBody(ByteBuffer2 buf) throws CodecException {
		// The field order is version, signature type, hash algorithm, then public-key algorithm,
		// matching the read order in parseBody.
		writeOctets(buf, version, 1);
		writeOctets(buf, signatureType, 1);
		writeOctets(buf, hashAlgorithm, 1);
		writeOctets(buf, publicKeyAlgorithm, 1);
		// Any version other than 3 is written with the salted layout, while parseBody accepts only
		// 3 and 6.
		if (version == 3) {
			if (keyId.length() > 0) {
				writeEightBytes(buf, keyId.getBytes(), keyId.length());
			} else {
				throw new CodecException(
						114,
						PgpUtil.getErrorMessage(114));
			}
		} else {
			int slen = PgpUtil.getSaltSize(hashAlgorithm);
			// A salt whose length differs from the hash algorithm's salt size, including an empty
			// one, is cleared and refilled by PgpUtil.fillSalt to that size before writing.
			if (salt.length() != slen) {
				salt.clear();
				PgpUtil.fillSalt(salt, slen);
			}
			writeOctets(buf, slen, 1);
			buf.append(salt.getBytes(), slen);
			// The fingerprint must be exactly 32 bytes; any other length, including an unset
			// fingerprint, aborts with error 114.
			if (fingerprint.length() == 32) {
				buf.append(fingerprint.getBytes(), fingerprint.length());
			} else {
				throw new CodecException(
						114,
						PgpUtil.getErrorMessage(114));
			}
		}
		// The flag is inverted on the wire: a nested packet writes 0 and a non-nested one writes
		// 1, as parseBody expects.
		writeOctets(buf, nested ? 0 : 1, 1);
	}

	@Override
	protected void parseBody() throws CodecException {
		version = readOctets(1);
		if ((!(version == 3)) && (!(version == 6))) {
			throw new CodecException(
					108,
					"Unsupport version of One-Pass Signature Packet.");
		}
		signatureType = readOctets(1);
		hashAlgorithm = readOctets(1);
		publicKeyAlgorithm = readOctets(1);
		// Version 6 reads a salt-length octet that must equal the hash algorithm's salt size, then
		// the salt and a 32-byte fingerprint; version 3 reads an eight-byte key ID.
		if (version == 6) {
			int slen = readOctets(1);
			if (PgpUtil.getSaltSize(hashAlgorithm) != slen) {
				throw new CodecException(
						105,
						"Invalid packet. The salt size MUST match the value defined for the hash algorithm.");
			}
			salt.clear();
			copyBytesTo(salt, slen);
			fingerprint.clear();
			copyBytes(fingerprint, 32);
		} else {
			keyId.clear();
			readEightBytes(keyId);
		}
		nested = (readOctets(1) == 0);
	}

	@Override
	public String toString() {
		// This call is made only for its side effect; its returned string is discarded, and the
		// fields are appended to the inherited descBuilder.
		super.toString();

		descBuilder.append("\r\n\tVersion: ");
		descBuilder.append(getVersion());
		descBuilder.append("\r\n\tSignature Type: ");
		descBuilder.append(getSignatureType());
		descBuilder.append(", ");
		descBuilder.append(
				PgpUtil.getSignatureTypeName(
						getSignatureType()));
		descBuilder.append("\r\n\tHash Algorithm: ");
		descBuilder.append(
				PgpUtil.getHashAlgorithmName(
						getHashAlgorithm()));
		descBuilder.append("\r\n\tPublic-key Algorithm: ");
		descBuilder.append(
				PgpUtil.getPublicKeyAlgorithmName(
						getPublicKeyAlgorithm()));
		if (version == 3) {
			descBuilder.append("\r\n\tKeyId: ");
			PgpUtil.appendHex(
					getKeyId(),
					8,
					descBuilder);
		} else {
			descBuilder.append("\r\n\tSalt: ");
			PgpUtil.appendHex(
					salt.getBytes(),
					salt.length(),
					descBuilder);
			descBuilder.append("\r\n\tFingerprint: ");
			PgpUtil.appendHex(
					fingerprint.getBytes(),
					fingerprint.length(),
					descBuilder);
		}
		descBuilder.append("\r\n\tNested: ");
		descBuilder.append(isNested() ? "True" : "False");

		return descBuilder.getValue();
	}

	/**
	 * Returns random bytes whose count is the salt size for the given hash algorithm, the same
	 * size writeBody checks against.
	 */
	public static byte[] generateSalt(int hashAlgorithm) {
		return RandomBytes.generate(
				PgpUtil.getSaltSize(hashAlgorithm));
	}
}
