/*
 * Encodes and decodes RC2 cipher parameters as one tagged structure: a version integer followed by
 * a nested BaseCodec value. setKeySize and getKeySize convert between supported key sizes in bits
 * and that version number. writeTo and decodeBytes handle the two fields in the same order.
 */
package CalroVia;

class RC2Cipher extends BaseCodec {

	IntegerElement rc2Params = new IntegerElement();
	BaseCodec cbcState = new BaseCodec(4);

	public RC2Cipher() {
		tag = 48;
	}

	// Maps the key size in bits to the RC2 parameter version
	public void setKeySize(int dataLength) throws CodecException {
		switch(dataLength) {
			case 64:
				rc2Params.value = 120;
				break;
			case 128:
				rc2Params.value = 58;
				break;
			case 40:
				rc2Params.value = 160;
				break;
			default:
				throw new CodecException(223, "Unsupported key size for RC2.");
		}
	}

	/**
	 * Inverse of setKeySize. Any stored value other than 58, 160 or 120 throws the same error.
	 */
	public int getKeySize() throws CodecException {
		switch(rc2Params.value) {
			case 58:
				return 128;
			case 160:
				return 40;
			case 120:
				return 64;
			default:
				throw new CodecException(223, "Unsupported key size for RC2.");
		}
	}

	@Override
	public void writeTo(PayloadWriter out) throws CodecException {
		// The fields go into a separate buffer first so the whole body can be wrapped with the tag
		// before it is written to out.
		PayloadWriter bw = new PayloadWriter();
		rc2Params.writeTo(bw);
		cbcState.writeTo(bw);
		bw.wrap(tag);
		out.write(bw.toByteArray());
	}

	@Override
	protected int decodeBytes(byte[] data, int offset) {
		// Decoding stops as soon as a field reports it is not fully decoded, and returns the index
		// reached so far. finishDecode runs only after both fields are decoded.
		int parseIndex = rc2Params.decode(data, offset);
		if(!rc2Params.decoded)
			return parseIndex;
		parseIndex = cbcState.decode(data, parseIndex);
		if(!cbcState.decoded)
			return parseIndex;
		return finishDecode(data, parseIndex);
	}
}
