/*
 * Keeps one row window per cache node and passes it to subclass row builders. setConnectionConfig
 * stores the connection and asks the subclass's createWindow for a window. getWindow allocates the
 * window on first use and swaps in a resized copy whenever the requested size differs from its row
 * count. buildRowForward and buildRowBackward hand whatever window is current to buildFirstRow and
 * buildLastRow, so those builders see null until one of the first two methods has run. Listeners
 * sit in a list created on demand.
 */
package CalroVia;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTableCache extends CacheNodeBase
{
    /**
     * Replaced by setConnectionConfig and by getWindow; null until either of them runs.
     */
    private RowWindow window;
    private List<CacheListener> listeners;
    private Connection2 connectionConfig;
    
    AbstractTableCache(final ColumnReference columnReference, final String name, final CacheNode parent) {
        super(name, parent);
        this.bindColumn(columnReference);
    }
    
    protected abstract RowWindow createWindow(final Connection2 config) throws Exception;
    
    protected abstract Row buildFirstRow(final RowRequest request, final RowWindow window) throws Exception;
    
    protected abstract Row buildLastRow(final RowRequest request, final RowWindow window) throws Exception;
    
    protected Connection2 getConnectionConfig() {
        return this.connectionConfig;
    }
    
    @Override
    protected RowWindow getWindow(final int size, final int limit) {
        if (this.window == null) {
            return this.window = this.allocateWindow(size);
        }
        // A window holding 10 rows asked for size 20 is replaced by RowWindow.resize(20, window);
        // a request for the same size returns the existing instance unchanged.
        if (this.window.getCount() != size) {
            this.window = RowWindow.resize(size, this.window);
        }
        return this.window;
    }
    
    @Override
    public int getSize() {
        // Once a window exists, its row count overrides the inherited size.
        if (this.window != null) {
            return this.window.getCount();
        }
        return super.getSize();
    }
    
    @Override
    public void replaceListener(final CacheListener oldListener, final CacheListener newListener) {
        final List<CacheListener> listeners = this.getListeners();
        // A null oldListener means append. Otherwise only the first entry identical (==) to
        // oldListener is replaced, and if none matches the list is left unchanged and newListener
        // is not added.
        if (oldListener == null) {
            listeners.add(newListener);
        }
        else {
            for (int i = 0; i < listeners.size(); ++i) {
                if (listeners.get(i) == oldListener) {
                    listeners.set(i, newListener);
                    break;
                }
            }
        }
    }
    
    @Override
    public List<CacheListener> getListeners() {
        if (this.listeners == null) {
            this.listeners = new ArrayList<CacheListener>();
        }
        return this.listeners;
    }
    
    @Override
    public boolean allClosed() {
        // With no listeners the result is true.
        for (final CacheNode node : this.getListeners()) {
            if (!node.allClosed()) {
                return false;
            }
        }
        return true;
    }
    
    @Override
    public void setConnectionConfig(final Connection2 connectionConfig) throws Exception {
        this.connectionConfig = connectionConfig;
        this.window = this.createWindow(connectionConfig);
    }
    
    @Override
    protected Row buildRowForward(final RowRequest request) throws Exception {
        return this.buildFirstRow(request, this.window);
    }
    
    @Override
    public Row buildRowBackward(final RowRequest request) throws Exception {
        return this.buildLastRow(request, this.window);
    }
}
