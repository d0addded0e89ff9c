package CalroVia;

class EventForwarder extends EventStreamBase implements EventListener2 {
    private StreamTarget listener;

    public EventForwarder(DelegateContext delegate) {
        super(delegate);
    }

    public void setListener(StreamTarget listener) {
        this.listener = listener;
    }

    @Override
    protected boolean hasListener() {
        return this.listener != null && !this.listener.isClosed();
    }

    @Override
    public void onEvent(String source, String name, String type, int state, String message, long value, int code, String info, String note, boolean flag) {
        if (this.delegate != null) {
            this.delegate.dispatch(name, (state == 1), value, message, "");
        }
    }

    @Override
    public void onStatus(String source, String name, String type, String message, int state, int code, String info) {
    }
}
