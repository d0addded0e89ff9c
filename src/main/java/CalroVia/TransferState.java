/*
 * Mutable holder for one transfer's state: an enabled flag, a timestamp, source, target and label
 * text kept in reusable ByteBuffer2 buffers, and a start offset, end offset and length. reset
 * returns every number to -1 and clears the buffers, and the constructor relies on it for the
 * initial values.
 */
package CalroVia;

public class TransferState implements Cloneable
{
	private boolean				enabled;
	private long				timestamp;

	/**
	 * Created once per instance; reset clears them rather than replacing them.
	 */
	private ByteBuffer2			source				= new ByteBuffer2();
	private ByteBuffer2			target				= new ByteBuffer2();
	private ByteBuffer2			label				= new ByteBuffer2();
	
	private long				startOffset;
	private long				endOffset;
	private long				length;

	public TransferState()
	{
		reset();
	}

	public void reset()
	{
		enabled			= false;
		timestamp		= -1;
		
		startOffset	= -1;
		endOffset	= -1;
		length		= -1;		
		
        source.clear();
        target.clear();
        label.clear();
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public String getSource()
	{
		return source.getValue();
	}

	public void setSource(String source)
	{
		this.source.setValue(source);
	}

	public String getTarget()
	{
		return target.getValue();
	}

	public void setTarget(String target)
	{
		this.target.setValue(target);
	}

	public String getLabel()
	{
		return label.getValue();
	}

	public void setLabel(String label)
	{
		this.label.setValue(label);
	}
	
	public long getStartOffset()
	{
		return startOffset;
	}

	public void setStartOffset(long startOffset)
	{		
		this.startOffset = startOffset;
	}

	public long getEndOffset()
	{
		return endOffset;
	}

	public void setEndOffset(long endOffset)
	{
		this.endOffset = endOffset;	
	}

	public long getLength()
	{
		return length;
	}

	public void setLength(long length)
	{
		this.length = length;
	}
	
	/**
	 * Object.clone copies fields shallowly, so a clone shares the three ByteBuffer2 objects with
	 * this instance.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
