package CalroVia;

import java.util.Vector;

/**
 * The state of a script's run: whether the items the script passes on are to be collected
 * (collect), and whether the collected items have been handed over (done).
 */
public class ProcessState {

    public boolean collect;
    private boolean done;
    private Vector records = new Vector();

    public boolean isDone() {
        return done;
    }

    /// Hands over the items collected in a run: they are the state's records, and it is done.
    ///
    public void update(Connection3 conn, Vector records) {
        this.records = records;
        done = true;
    }
}
