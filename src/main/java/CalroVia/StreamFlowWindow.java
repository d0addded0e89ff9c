/*
 * Flow-control window for one stream that also charges every byte read and sent to the
 * connection-level window taken from the channel. Reading sends a window update for this stream
 * when its receive window runs low. The usable send window is the smaller of the stream's and the
 * connection's. While blocked, the window never reports low and updateReceiveWindow returns 0.
 */
package CalroVia;

class StreamFlowWindow extends FlowController
{
    private FlowController connectionWindow = null;
    private long streamId = 0L;
    private boolean blocked = false;

    public StreamFlowWindow(Channel channel, long streamId, long receiveWindow, long maxReceiveWindow, long sendWindow)
    {
        super(channel);
        this.connectionWindow = channel.getConnectionWindow();
        this.streamId = streamId;
        this.blocked = false;
        this.receiveWindow = receiveWindow;
        this.receiveWindowSize = receiveWindow;
        this.maxReceiveWindowSize = maxReceiveWindow;
        this.sendWindow = sendWindow;
    }

    @Override
    public void recordBytesRead(long size)
    {
        super.recordBytesRead(size);
        if (this.isWindowLow())
        {
            this.logFlowControl("On should update receive window");
            this.channel.sendWindowUpdate(true, this.streamId);
        }
        // The stream is updated first, so the low-window check sees only this stream's reads.
        this.connectionWindow.recordBytesRead(size);
    }

    @Override
    public void addBytesSent(long size)
    {
        super.addBytesSent(size);
        this.connectionWindow.addBytesSent(size);
    }

    @Override
    public long getAvailableWindow()
    {
        return Math.min(super.getAvailableWindow(), this.connectionWindow.getAvailableWindow());
    }

    @Override
    public boolean isWindowLow()
    {
        if (this.blocked)
        {
            return false;
        }
        else
        {
            return super.isWindowLow();
        }
    }

    @Override
    public long updateReceiveWindow()
    {
        if (this.blocked)
        {
            return 0L;
        }
        else
        {
            long old = this.receiveWindowSize;
            long increment = super.updateReceiveWindow();
            if (this.receiveWindowSize > old)
            {
                // When the stream's receive window grows, the connection send window is raised by
                // 1.5 times the new size, e.g. 65536 gives 98304.
                this.connectionWindow.increaseSendWindow((long) (1.5 * this.receiveWindowSize));
            }
            return increment;
        }
    }

    @Override
    public String toString()
    {
        return "StreamID(" + this.streamId + "), " + super.toString();
    }
}
