package CalroVia;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * A vCard reader and writer over a store (the DataConnection of the operation it runs in):
 * write() writes a card from the store's input item, read() puts what it reads in the store's
 * output row.
 */
abstract class BaseVCard {
    private DataConnection store;

    public void setStore(DataConnection store) {
        this.store = store;
    }

    public DataConnection getStore() {
        return store;
    }

    /** Starts a read or a write afresh. */
    protected void prepare() {
        reset();
    }

    public abstract void reset();

    public abstract void write(OutputStreamWriter out) throws ServiceException;

    public abstract void read(InputStreamReader in) throws ServiceException;
}
