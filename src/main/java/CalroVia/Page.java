package CalroVia;

import java.util.List;

/**
 * One page of a query's rows, as a QueryPageSource hands them out.
 */
public class Page {
    private final List<ChoiceRecord> rows;

    public Page(List<ChoiceRecord> rows) {
        this.rows = rows;
    }

    public int size() {
        return rows.size();
    }
}
