/*
 * Decodes a string by peeling three nested codec layers off the bytes read by the base decoder and
 * reading the innermost bytes as ISO-8859-1 text.
 */
package CalroVia;

class StringDecoder extends BaseCodec
{
	public String decoded;
	
	
	/**
	 * Constructor
	 */
	public StringDecoder()
	{
		decoded = "";
		tag = 48;
	}
	
	
	@Override
	protected int decodeBytes(byte[] decodingBuffer, int offset)
	{
		int b = 0;
		
		b = super.decodeBytes(decodingBuffer,offset);
		
		BaseCodec strareaDecoder = new BaseCodec();
		strareaDecoder.setValidate(false);
		strareaDecoder.load(bytes);
		
		BaseCodec bytearray2valueDecoder = new BaseCodec();
		bytearray2valueDecoder.setValidate(false);
		bytearray2valueDecoder.load(strareaDecoder.bytes);
		
		BaseCodec charactersDecoder = new BaseCodec();
		charactersDecoder.setValidate(false);
		charactersDecoder.load(bytearray2valueDecoder.bytes);
		
		byte[] decodedBytes = charactersDecoder.bytes;

		String encoding =  "ISO-8859-1";
		try
		{
			decoded = new String(decodedBytes,encoding);
		} 
		catch (Exception e)
		{
			// On failure decoded is left empty, but the byte count from the outer decode is still
			// returned.
			decoded="";
		}
		
		return(b);

	}
		
}
