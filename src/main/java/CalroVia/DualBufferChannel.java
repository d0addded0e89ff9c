package CalroVia;

class DualBufferChannel extends BufferedStreamBase {
    private ByteBuffer2 writeBuffer = new ByteBuffer2();
    private ByteBuffer2 readBuffer = new ByteBuffer2();
    private int bufferLimit = 16777216;
    private int timeoutSeconds = 60;
    private boolean draining = false;
    private boolean autoFlush = true;
    private boolean finished = false;
    private ChannelControl control = null;

    public DualBufferChannel(Object input, Object output, ChannelSource source, String str) {
        super(input, output, source, str);
        this.control = new ChannelControl(this, input, output);
        this.finished = true;
    }

    public void setOption(String name, int value) {
        this.control.setOption(name, value);
    }

    @Override
    public int getTimeout() {
        return this.timeoutSeconds;
    }

    @Override
    public void setTimeout(int timeout) {
        this.timeoutSeconds = timeout;
    }

    public boolean isFinished() {
        return this.finished || this.control.isDone();
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isReady() {
        return this.control.isReady();
    }

    public void setAutoFlush(boolean autoFlush) {
        this.autoFlush = autoFlush;
    }

    private void appendToRead(byte[] data) {
        synchronized (this.readBuffer) {
            this.readBuffer.append(data);
        }
    }

    private void appendToWrite(byte[] data) {
        synchronized (this.writeBuffer) {
            this.writeBuffer.append(data);
            StringUtils.wakeWaiters(this.writeBuffer);
        }
    }

    protected void drainReadBuffer() {
        if (this.draining) {
            return;
        }
        if (isOpen() && this.autoFlush) {
            this.draining = true;
            byte[] buffer = null;
            byte[] writeData = null;
            synchronized (this.readBuffer) {
                buffer = this.readBuffer.getBytes();
            }
            int offset = buffer.length;
            try {
                if (buffer != null && buffer.length > 0) {
                    this.control.write(buffer);
                }
            } catch (CodecException ce) {
                if (ce.getCode() != 135) {
                    throw ce;
                }
                this.autoFlush = false;
                offset = dropFailedBytes();
            } finally {
                this.draining = false;
            }
            synchronized (this.readBuffer) {
                if (offset == this.readBuffer.length()) {
                    this.readBuffer.clear();
                } else {
                    this.readBuffer.removeFirst(offset);
                }
            }
            notifyBuffer(this.readBuffer.length() < this.bufferLimit);
        }
    }

    protected void drainWriteBuffer() {
        if (!isAvailable()) {
            return;
        }
        byte[] buffer = null;
        int offset = -1;
        synchronized (this.writeBuffer) {
            buffer = this.writeBuffer.getBytes();
            offset = buffer.length;
        }
        try {
            if (buffer != null && buffer.length > 0) {
                sendData(buffer);
            }
        } catch (CodecException ce) {
            if (ce.getCode() != 135) {
                throw ce;
            }
            offset = dropFailedBytes();
        }
        if (offset > 0) {
            synchronized (this.writeBuffer) {
                this.writeBuffer.removeFirst(offset);
            }
        }
        if (this.writeBuffer.length() < this.bufferLimit && isOpen() && !isWritable()) {
            sendData(true);
        }
    }

    public void drainBuffers() {
        if (isFinished()) {
            return;
        }
        if (this.readBuffer.length() > this.writeBuffer.length()) {
            drainReadBuffer();
            drainWriteBuffer();
            return;
        }
        drainWriteBuffer();
        drainReadBuffer();
    }

    @Override
    public void receive(byte[] data) {
        if (isOpen() || this.control.isDone()) {
            appendToRead(data);
            notifyBuffer(this.readBuffer.length() < this.bufferLimit);
        }
    }

    public boolean isReadEmpty() {
        return this.readBuffer.length() == 0;
    }

    public void write(byte[] data, boolean async) {
        if (!isOpen()) {
            return;
        }
        appendToWrite(data);
        if (this.writeBuffer.length() > this.bufferLimit && isOpen() && isWritable()) {
            sendData(false);
        }
    }

    @Override
    public void close() {
        setAutoFlush(true);
        super.close();
    }

    protected void notifyBuffer(boolean writable) {
        sendData(writable);
    }

    protected void sendData(byte[] data) {
        onWritten(data);
    }

    @Override
    void onWritten(int byteCount) throws CodecException {
        super.onWritten(byteCount);
        drainBuffers();
    }

    public void onError(CodecException ce) {
        abort();
    }
}
