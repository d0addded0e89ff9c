package CalroVia;

import java.util.Vector;

/**
 * Handles the decryption of XML Encrypted data, pushing out decrypted XML.
 */
class EncryptedDataHandler extends XmlProcessor {

	/**
	 * The output from processing the decryption.
	 */
	private DecryptionOutput output;

	/**
	 * Entries matched by the Id attribute of an EncryptedData element.
	 */
	private Vector keyEntries;

	/**
	 * Entries holding the encrypted symmetric keys.
	 */
	private Vector dataEntries;

	/**
	 * The default symmetric key, used if no matching encrypted key entry is found.
	 */
	private ByteBuffer2 keyBuffer;

	/**
	 * The key used to decrypt encrypted symmetric keys.
	 */
	private KeyMaterial key;

	/**
	 * Index of the last used entry in keyEntries.
	 */
	private int keyIndex;

	/**
	 * Index of the last used entry in dataEntries.
	 */
	private int dataIndex;

	/**
	 * Set if we are currently in a &lt;xenc:EncryptedKey&gt; element.
	 */
	private boolean inEncryptedKey;

	/**
	 * Set if we are currently in a &lt;xenc:EncryptedData&gt; element.
	 */
	private boolean inEncryptedData;

	/**
	 * Set if we are currently in a &lt;xenc:CipherValue&gt; element.
	 */
	private boolean inCipherValue;

	/**
	 * The cipher buffer decrypts out all data into this output.
	 */
	private DecryptionBuffer cipherBuffer = new DecryptionBuffer();

	/**
	 * Collects text passed on to the output.
	 */
	private ByteBuffer2 textBuffer = new ByteBuffer2();

	public EncryptedDataHandler () {
		super(null, new Object());
	}

	/**
	 * Starts the decryption.
	 *
	 * @param output
	 *            The processing for decrypted XML content.
	 * @param keyInfo
	 *            key information from the document.
	 * @param dataInfo
	 *            data information from the document.
	 * @param secretKey
	 *            The default secret key we can use for decryption.
	 * @param privateKey
	 *            The private key we can use for decryption.
	 */
	public void start(
		DecryptionOutput output,
		Vector keyInfo,
		Vector dataInfo,
		ByteBuffer2 secretKey,
		KeyMaterial privateKey) {
		this.output = output;
		this.keyEntries = keyInfo;
		this.dataEntries = dataInfo;
		this.keyBuffer = secretKey;
		this.key = privateKey;

		// Starting at -1 makes the first in-order lookup take entry 0.
		keyIndex = -1;
		dataIndex = -1;
		inEncryptedKey = false;
		inEncryptedData = false;
		inCipherValue = false;

		textBuffer.clear();
		logInfo("Starting to decrypt EncryptedData content.");

		process();

		logInfo("EncryptedData content decrypted.");
		finishDecryption();
	}

	private void finishDecryption() {
		textBuffer.clear();
		logDebug("Decrypted XML:");
		logDebug(textBuffer.getValue());
	}

	@Override
	protected void onElement(
		int type,
		String data,
		String ns,
		String name,
		String prefix) {
		boolean skip = false;

		if (type == 1) {
			if (isElement(name, "EncryptedKey", "http://www.w3.org/2001/04/xmlenc#")) {
				inEncryptedKey = true;
			}
			if (isElement(name, "EncryptedData", "http://www.w3.org/2001/04/xmlenc#")) {
				inEncryptedData = true;
				logInfo(
					"Found EncryptedData element start tag, " + "starting to decrypt.");
				// Runs on the start tag, so the cipher is set up before any CipherValue text
				// arrives.
				startEncryptedData();
			}
			// CipherValue counts only inside EncryptedData and outside a nested EncryptedKey, so
			// key ciphertext is not fed to the data decryption.
			if (isElement(name, "CipherValue", "http://www.w3.org/2001/04/xmlenc#")
				&& inEncryptedData
				&& !inEncryptedKey) {
				inCipherValue = true;
			}
		}

		// Type 0 events inside a CipherValue go to the cipher buffer; they are still subject to
		// the skip below.
		if (type == 0 && inCipherValue) {
			appendText(data);
		}

		// Content of EncryptedKey and EncryptedData elements is not passed on.
		if (inEncryptedKey || inEncryptedData) {
			skip = true;
		}

		// Flags are cleared only after skip is decided, so end tags of EncryptedKey and
		// EncryptedData are held back like their start tags.
		if (type == 2) {
			if (isElement(name, "EncryptedKey", "http://www.w3.org/2001/04/xmlenc#")) {
				inEncryptedKey = false;
			}
			if (isElement(name, "EncryptedData", "http://www.w3.org/2001/04/xmlenc#")) {
				inEncryptedData = false;
				endEncryptedData();
				logInfo(
					"Found EncryptedData element end tag, decrypt succeeded.");
			}
			if (isElement(name, "CipherValue", "http://www.w3.org/2001/04/xmlenc#")
				&& inEncryptedData
				&& !inEncryptedKey) {
				inCipherValue = false;
			}
		}

		if (!skip) {
			super.onElement(type, data, ns, name, prefix);
		}
	}

	private void startEncryptedData() {
		ByteBuffer2 x = new ByteBuffer2();
		//
		// Obtain match Id attribute.
		//
		x.setString(getAttribute("Id"));
		// The key entry is found by the element's Id; its own id then selects the data entry
		// holding the encrypted symmetric key.
		EncryptionEntry keyData =
			findKeyEntry(x.getValue());
		EncryptionEntry data =
			findDataEntry(keyData.id.getString());
		String algorithm =
			resolveAlgorithm(keyData.algorithm.getString());

		ByteBuffer2 digestMethod =
			new ByteBuffer2();
		// A null data entry means no encrypted key applies, and the default secret key is used at
		// the cipher start below.
		if (data != null) {
			resolveDigestMethod(data.digestMethod.getString(), digestMethod);
		}
		logInfo(
			format(
				"Algorithm: {0}",
				algorithm));
		logInfo(
			format(
				"DigestMethod Algorithm: {0}",
				digestMethod.getValue()));
		output.setAlgorithm(algorithm);
		if (data != null) {
			output.setDigestValue(data.digest.value.getString());
		}
		else {
			//
			// Use the one set in the key data.
			//
			if (keyData.digest.value.length() > 0) {
				output.setDigestValue(keyData.digest.value.getString());
			}
		}
		output.setKeyInfo(
			keyData.id.getString(),
			decode(keyData.keyInfo.getString()),
			keyData.type.getString());

		if (data == null) {
			cipherBuffer.start(
				this,
				keyBuffer,
				algorithm);
		}
		else {
			//
			// Decrypt the RSA encrypted symmetric key with the private key.
			//
			ByteBuffer2 decryptBuffer =
				new ByteBuffer2();
			ByteBuffer2 temp =
				new ByteBuffer2();
			boolean useOAEP = false;

			// The cipher value text is decoded in place into the bytes handed to the RSA
			// decryptor.
			temp.setValue(data.cipherValue.getString());
			temp.decode();
			// Both the rsa-oaep-mgf1p and rsa-oaep identifiers select OAEP; any other algorithm
			// decrypts without it.
			if (compareText(
				"http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p",
				data.algorithm.getString())
				== 0
				|| compareText(
					"http://www.w3.org/2009/xmlenc11#rsa-oaep",
					data.algorithm.getString())
					== 0) {
				logInfo("Using OAEP.");
				useOAEP = true;
			}

			RsaDecryptor cipher =
				new RsaDecryptor(null, new Object());

			logInfo(
				"Starting to decrypt SymmetricKey using input Cert. "
					+ "Algorithm: RSA.");

			cipher.setUseOaep(useOAEP);
			if (useOAEP) {
				ByteBuffer2 mgfAlgorithmBuffer = new ByteBuffer2();
				resolveMgfAlgorithm(
					data.mgfAlgorithm.getString(),
					mgfAlgorithmBuffer);
				if (mgfAlgorithmBuffer.length() == 0) {
					// No MGF method present. Default to SHA1.
					//
					resolveMgfAlgorithm(
						"http://www.w3.org/2009/xmlenc11#mgf1sha1",
						mgfAlgorithmBuffer);
				}
				cipher.setMgfAlgorithm(
					mgfAlgorithmBuffer.getValue());
				// OAEP parameters are decoded, then re-encoded with TextCodec before being handed
				// to the cipher.
				if (data.oaepParams.length() > 0) {
					ByteBuffer2 paramsBuffer = new ByteBuffer2();
					ByteBuffer2 tmp = new ByteBuffer2();
					paramsBuffer.append(
						data.oaepParams.getString());
					paramsBuffer.decode();
					TextCodec.encode(
						paramsBuffer.getBytes(),
						paramsBuffer.length(),
						tmp);
					cipher.setOaepParams(tmp.getValue());
				}
			}
			cipher.setInput(temp.getBytes());
			// The hash defaults to SHA1 when no DigestMethod was resolved.
			if (digestMethod.length() > 0) {
				cipher.setHashAlgorithm(getHashAlgorithm(digestMethod.getValue()));
			}
			else {
				cipher.setHashAlgorithm(getHashAlgorithm("SHA1"));
			}
			cipher.setKey(key);
			cipher.decrypt();
			decryptBuffer.load(cipher.getOutput());

			logInfo("SymmetricKey decrypted.");
			//
			// Now decrypt the contents of the EncryptedData section.
			//
			cipherBuffer.start(
				this,
				decryptBuffer,
				algorithm);
		}
	}

	private void endEncryptedData() {
		cipherBuffer.finish();
	}

	private void appendText(String data) {
		cipherBuffer.append(data);
	}

	/**
	 * With a non-empty id, returns the first entry whose id matches and moves keyIndex there.
	 * Otherwise, or with no match, returns the entry after keyIndex, or null once the list is used
	 * up. A match moves keyIndex, so later in-order lookups continue after the matched entry.
	 */
	private EncryptionEntry findKeyEntry(String id) {
		for (int i = 0; i < keyEntries.size(); i++) {
			EncryptionEntry key = (EncryptionEntry) keyEntries.get(i);
			if (textLength(id) > 0) {
				if (compareText(id, key.id.getString()) == 0) {
					keyIndex = i;
					return key;
				}
			}
		}

		// No match by Id: take the next entry in order.
		if (keyIndex + 1 < keyEntries.size()) {
			return (EncryptionEntry) keyEntries.get(++keyIndex);
		}
		else {
			return null;
		}
	}

	/**
	 * A non-empty id searches every entry's references and leaves dataIndex unchanged; only the
	 * empty-id path advances dataIndex.
	 */
	private EncryptionEntry findDataEntry(String id) {
		if (textLength(id) == 0) {
			// An empty id does not point to a specific entry; take the next
			// one in order.
			//
			if (dataIndex + 1 < dataEntries.size()) {
				return (EncryptionEntry) dataEntries.get(++dataIndex);
			}
			else {
				// No entry left; the default key is used.
				//
				return null;
			}
		}

		for (int i = 0; i < dataEntries.size(); i++) {
			EncryptionEntry data = (EncryptionEntry) dataEntries.get(i);
			if (data.references.indexOf(id) != -1) {
				// The Id can be found as an URI within the URI list.
				//
				return data;
			}
		}
		return null;
	}

	@Override
	protected void onEnd() {
		// The base class finishes its own processing before the output is finished.
		super.onEnd();
		output.finish();
	}

	@Override
	protected void onText(int type, String data) {
		// Text is collected only when the current node has type 3, but all text is forwarded to
		// the output.
		if (getCurrentNode() != null && getCurrentNode().getNodeType() == 3) {
			textBuffer.append(data);
		}
		output.writeText(type, data);
	}
}
