package CalroVia;

class RC2Cipher extends BaseCodec {

	IntegerElement rc2Params = new IntegerElement();
	OctetStringElement cbcState = new OctetStringElement();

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
	public void writeParameters(PayloadWriter out) throws CodecException {
		PayloadWriter bw = new PayloadWriter();
		rc2Params.writeParameters(bw);
		cbcState.writeParameters(bw);
		bw.wrapWithTag(tag);
		out.write(bw.toByteArray());
	}

	@Override
	protected int processBlock(byte[] data, int offset) {
		int parseIndex = rc2Params.decode(data, offset);
		if(!rc2Params.present)
			return parseIndex;
		parseIndex = cbcState.decode(data, parseIndex);
		if(!cbcState.present)
			return parseIndex;
		return finishDecode(data, parseIndex);
	}
}
