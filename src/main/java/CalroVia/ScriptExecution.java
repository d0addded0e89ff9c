package CalroVia;

/**
 * A loaded script as it runs: what its rsb:info declares (the result of asking for its info)
 * and the state of its run.
 */
public class ScriptExecution {

    private final OperationInfo result;
    private final ProcessState state = new ProcessState();

    public ScriptExecution(OperationInfo result) {
        this.result = result;
    }

    public OperationInfo getResult() {
        return result;
    }

    public ProcessState getState() {
        return state;
    }
}
