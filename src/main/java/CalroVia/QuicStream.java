/*
 * Tracks one QUIC stream on a Channel. write buffers outgoing bytes, readFrame cuts them into
 * StreamFrame objects within the stream flow window, and each frame is kept by offset until
 * acknowledgeFrame drops it or requeueFrame hands it back for resending. Incoming StreamFrame data
 * passes through receive into a ReceiveBuffer that reorders it. availableSendCredit bounds sending
 * by the stream window, the connection credit and a cap on unacknowledged bytes. onResetFrame,
 * onStopSendingFrame and resetWithError set flags that checkWritable and buildControlFrames read.
 */
package CalroVia;

import java.util.Hashtable;
import java.util.Vector;

public class QuicStream
  extends BaseValue
{
  private long streamId = 0L;
  
  /**
   * Low two bits of the id: 0 and 1 are bidirectional streams opened by client and server, while 2
   * and 3 are unidirectional streams opened by client and server, as checkWritable relies on.
   */
  private int type = 0;
  
  private boolean closed = false;
  
  private int bytesWritten = 0;
  
  private boolean hasWritten = false;
  
  private boolean blocked = false;
  
  private SendBuffer sendBuffer = new SendBuffer();
  private Vector pendingFrames = new Vector();
  
  /**
   * Frames sent but not yet acknowledged, keyed by their start offset.
   */
  private Hashtable framesByOffset = new Hashtable();
  
  /**
   * Bytes accepted by write and not yet acknowledged; requeueing a frame leaves this count
   * unchanged.
   */
  private int bufferedBytes = 0;
  
  /**
   * Stream offset for the next frame cut from sendBuffer; requeued frames keep their original
   * offset.
   */
  private long nextOffset = 0L;
  
  private boolean stopSending = false;
  private boolean fin = false;
  private ReceiveBuffer receiveBuffer = new ReceiveBuffer();
  
  private boolean resetPending = false;
  
  private boolean finalReceived = false;
  
  private long resetError = 0L;
  
  private StreamFlowWindow flowControl = null;
  
  private Channel connection = null;
  
  public QuicStream(Channel connection, long streamId)
  {
    // the two low bits of the stream id give its initiator and direction
    type = ((int)(streamId & 3L));
    this.streamId = streamId;
    this.connection = connection;
    
    TransportParams tp = connection.getHandshake().getTransportParams();
    // Unidirectional streams use hasMaxStreamData. Bidirectional streams take the self limit when
    // this side opened the stream and the peer limit otherwise; for example, a client on id 4
    // (type 0) uses selfMaxStreamData.
    long limit = tp.hasMaxStreamData;
    if ((type == 0) || (type == 1)) {
      limit = ((type == 0) && (connection.isClient()) || (type == 1) && (!connection.isClient()) ? tp.selfMaxStreamData : tp.peerMaxStreamData);
    }
    flowControl = new StreamFlowWindow(connection, this.streamId, connection.getFlowContext(), connection.getFlowSettings(), limit);
  }
  
  public int write(byte[] data, int offset, int length, boolean fin)
  {
    checkWritable();
    // Takes only as much as credit allows. For example, length 5000 with 3000 credit buffers 3000
    // and then throws "would block", leaving those 3000 buffered and fin unchanged.
    bytesWritten = ((int)Math.min(length, availableSendCredit()));
    if (bytesWritten > 0) {
      sendBuffer.write(data, offset, bytesWritten);
    }
    bufferedBytes += bytesWritten;
    if (bytesWritten < length)
    {
      // blocked is set only when the write timeout is 0, so that a later acknowledgement calls
      // onStreamWritable.
      blocked = (connection.getWriteTimeout() == 0);
      throw new CodecException(135, "Operation would block.");
    }
    hasWritten = true;
    this.fin = fin;
    return bytesWritten;
  }
  
  public byte[] receive(StreamFrame frame)
  {
    hasWritten = true;
    // Once a FIN frame arrives, the flag stays set.
    finalReceived = finalReceived || frame.isFin();
    long offset = 0L;
    if (frame.hasOffset()) {
      offset = frame.offset;
    }
    // addData returns -1 for a duplicate and 1 for an out-of-order frame, and both are only
    // logged; read then returns whatever contiguous data is ready.
    switch (receiveBuffer.addData(offset, frame.data))
    {
    case -1: 
      connection.log("Duplicated Stream Frame received: stream id: " + frame.streamId + ", offset: " + offset + ", expected offset: " + receiveBuffer.getExpectedOffset());
      
      break;
    case 1: 
      connection.log("Out of order Stream Frame received: stream id: " + frame.streamId + ", offset: " + offset + ", expected offset: " + receiveBuffer.getExpectedOffset());
    }
    return receiveBuffer.read();
  }
  
  public void onResetFrame(ResetFrame frame)
  {
    // Drops all unsent and unacknowledged send data, and stopSending makes later writes throw.
    sendBuffer = new SendBuffer();
    pendingFrames.clear();
    framesByOffset.clear();
    bufferedBytes = 0;
    stopSending = true;
  }
  
  public void onStopSendingFrame(StopSendingFrame frame)
  {
    receiveBuffer.reset();
    resetPending = true;
  }
  
  public void resetWithError(long errorCode)
  {
    resetPending = true;
    stopSending = true;
    closed = true;
    resetError = errorCode;
  }
  
  public StreamFrame readFrame(int maxLength)
  {
    if ((isClosed()) || (!hasPendingData())) {
      return null;
    }
    // The window limits the size of both resent and new frames.
    if (maxLength > flowControl.getAvailableWindow()) {
      maxLength = (int)flowControl.getAvailableWindow();
    }
    StreamFrame frame = null;
    // frames given back for resending go out before new data
    if (pendingFrames.size() > 0) {
      // Takes the first requeued frame that fits whole. Larger frames wait, and when none fits,
      // new data is cut from sendBuffer instead.
      for (int i = 0; i < pendingFrames.size(); i++)
      {
        StreamFrame nextFrame = (StreamFrame)pendingFrames.get(i);
        if (maxLength >= nextFrame.data.length)
        {
          pendingFrames.removeElementAt(i);
          frame = nextFrame;
          break;
        }
      }
    }
    if ((frame == null) && (sendBuffer.length() > 0))
    {
      byte[] buf = sendBuffer.read(maxLength);
      frame = new StreamFrame(streamId, nextOffset, buf.length, buf, false);
      nextOffset += buf.length;
    }
    if (frame != null)
    {
      // Charged to the stream window and recorded until it is acknowledged or requeued.
      flowControl.addBytesSent(frame.data.length);
      framesByOffset.put(Long.valueOf(frame.offset), frame);
    }
    // FIN goes only on the frame that empties sendBuffer after write was called with fin set.
    if ((fin) && (sendBuffer.length() == 0) && (frame != null)) {
      frame.setFin(true);
    }
    return frame;
  }
  
  public boolean hasPendingData()
  {
    return (sendBuffer.length() > 0) || (pendingFrames.size() > 0);
  }
  
  public int pendingLength()
  {
    int size = sendBuffer.length();
    if (pendingFrames.size() > 0) {
      for (int i = 0; i < pendingFrames.size(); i++) {
        size += ((StreamFrame)pendingFrames.get(i)).data.length;
      }
    }
    return size;
  }
  
  public Vector buildControlFrames()
  {
    Vector frames = new Vector();
    if (needsSendOpen()) {
      // With no error code a zero-length FIN frame at nextOffset is queued; otherwise a
      // StopSendingFrame carries the code.
      if (resetError == 0L) {
        frames.add(new StreamFrame(streamId, nextOffset, 0, Constants.EMPTY_BYTES, true));
      } else {
        frames.add(new StopSendingFrame(streamId, resetError, nextOffset));
      }
    }
    if (needsReceiveOpen()) {
      frames.add(new ResetFrame(streamId, resetError));
    }
    return frames;
  }
  
  public void acknowledgeFrame(StreamFrame frame)
  {
    framesByOffset.remove(Long.valueOf(frame.offset));
    bufferedBytes -= frame.data.length;
    if (blocked)
    {
      blocked = false;
      connection.onStreamWritable(streamId);
    }
  }
  
  public void requeueFrame(StreamFrame frame)
  {
    framesByOffset.remove(Long.valueOf(frame.offset));
    pendingFrames.add(frame);
    // Gives the bytes back to the window so that readFrame can send the same frame again.
    flowControl.addBytesSent(-1 * frame.data.length);
  }
  
  public StreamFlowWindow getFlowControl()
  {
    return flowControl;
  }
  
  public QuicStream() {}
  
  public long getStreamId()
  {
    return streamId;
  }
  
  public int getType()
  {
    return type;
  }
  
  public int getBytesWritten()
  {
    return bytesWritten;
  }
  
  public boolean isClosed()
  {
    return closed;
  }
  
  public boolean hasCredit()
  {
    if (!connection.isEstablished()) {
      return false;
    }
    return availableSendCredit() > 0L;
  }
  
  public boolean isWritten()
  {
    return hasWritten;
  }
  
  public boolean hasBufferedData()
  {
    return bufferedBytes > 0;
  }
  
  public boolean isFinalReceived()
  {
    return finalReceived;
  }
  
  private boolean needsSendOpen()
  {
    if (fin) {
      return false;
    }
    if ((type == 0) || (type == 1)) {
      return true;
    }
    if (type == 2) {
      return connection.isClient();
    }
    if (type == 3) {
      return !connection.isClient();
    }
    return false;
  }
  
  private boolean needsReceiveOpen()
  {
    if ((type == 0) || (type == 1)) {
      return true;
    }
    if (type == 2) {
      return !connection.isClient();
    }
    if (type == 3) {
      return connection.isClient();
    }
    return false;
  }
  
  private void checkWritable()
  {
    if (closed) {
      throw new CodecException(1003, "Cannot write to a closed stream");
    }
    if (stopSending) {
      throw new CodecException(1003, "Cannot write to a stop sending stream");
    }
    switch (type)
    {
    case 2: 
      if (!connection.isClient()) {
        throw new CodecException(1003, "Server cannot write to a Client-Initiated Unidirectional Stream");
      }
      break;
    case 3: 
      if (connection.isClient()) {
        throw new CodecException(1003, "Client cannot write to a Server-Initiated Unidirectional Stream");
      }
      break;
    }
  }
  
  public long availableSendCredit()
  {
    long streamCredit = flowControl.getAvailableWindow();
    int pendingLength = pendingLength();
    // at most 1 MiB may be buffered and not yet acknowledged
    int bufferAvail = 1048576 - bufferedBytes;
    // For example, window 10000, connection credit 6000 and 1000 pending give 5000. With 200000
    // buffered, bufferAvail is 848576, so the result stays 5000; negative results clamp to 0.
    long avail = Math.min(streamCredit, connection.getConnectionSendCredit()) - pendingLength;
    return Math.max(Math.min(avail, bufferAvail), 0L);
  }
}
