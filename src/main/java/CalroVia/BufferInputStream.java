package CalroVia;

import java.io.IOException;
import java.io.InputStream;

/**
 * An in-memory stream over a byte array. read() drops the consumed bytes once the cursor passes
 * 65536. append() writes at the cursor and does not move it.
 */
class BufferInputStream extends InputStream {

	//the position of the cursor
	int position = 0;
	//the exchange buffer
	byte[] buffer = null;

	/**
	 * create a new instance of the buffer input stream
	 * @param p_buffer the buffer with all contents
	 */
	public BufferInputStream(byte[] p_buffer){
		//seta the buffer
		this.buffer = p_buffer;
	}
	
	/**
	 * copies bytes into the buffer at the cursor position, growing the buffer if needed
	 * @param p_buffer the buffer to use
	 * @param p_offset the offset in the source buffer
	 * @param p_bytesRead the number of bytes to copy
	 */
	public void append(byte[] p_buffer, int p_offset, int p_bytesRead){
		//check whether the buffer has run out of space
		if(((p_bytesRead + this.position) > this.buffer.length)){
			//clone the existing buffer
			byte[] inner = new byte[this.buffer.length];
			//copy the values from source to destination
			System.arraycopy( this.buffer, 0, inner, 0, this.buffer.length );
			//create the new buffer
			this.buffer = new byte[p_bytesRead + this.position];
			//copy the contents again
			System.arraycopy( inner, 0, this.buffer, 0, inner.length );
		}
		//append the buffer
		System.arraycopy(p_buffer, p_offset, this.buffer, this.position, p_bytesRead);
	}

	/**
	 * Bytes are returned as 0 to 255 through & 255, so -1 only ever means end of data.
	 */
	@Override
	public int read() {
	
		//drop the consumed part of the buffer once the cursor passes 65536
		if( this.position > 65536 ){
			
			// For example, a 70000-byte buffer at position 65537 becomes a 4463-byte buffer at
			// position 0.
			byte[] clone = new byte[this.buffer.length - this.position];
			
			System.arraycopy( this.buffer, this.position, clone, 0, (this.buffer.length - this.position) );
			this.buffer = clone;
			this.position = 0;
			
		}
		
		//check whether the position is available
		return ((this.position < this.buffer.length)?(this.buffer[this.position++] & 255):-1);
	}

	@Override
	public int read(byte[] p_buffer) throws IOException {
		return this.read(p_buffer, 0, p_buffer.length);
	}

	/**
	 * -1 is returned only when nothing was read and more than 0 bytes were asked for. A null
	 * p_buffer skips bytes without storing them.
	 */
	@Override
	public int read(byte[] p_buffer, int p_offset, int p_bytesToRead) throws IOException {
		//create a counter
		int counter = 0;
		//holds the last byte read
		int byteRead = -1;
		//loop through the required number of bytes to read
		for(;counter<p_bytesToRead;counter++){
			//read a byte
			byteRead = this.read();
			//check whether we have eof
			if( byteRead == -1 ){
				//break the loop if not
				break;
			}
			//check whether the buffer exists
			if( p_buffer != null ){
				//insert the byte at the index
				p_buffer[p_offset + counter] = (byte) byteRead;
			}
		}
		//return the counter, or -1 if nothing could be read at end of stream
		return ((counter == 0 && p_bytesToRead > 0)?-1:counter);
	}

}
