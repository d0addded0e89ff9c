/*
 * Prefetches RowSource pages, taking each job's offset and limit from its request, which must be a
 * PagedQuery or the cast throws ClassCastException.
 */
package CalroVia;

public class RowPrefetcher extends Prefetcher {
    public RowPrefetcher(RowSource rows, PrefetchCallback callback, MergePolicy mergePolicy) {
        super(rows, callback, mergePolicy);
    }

    @Override
    protected int offsetOf(JobInfo<RowSource> jobInfo) {
        return ((PagedQuery) jobInfo.getRequest()).getOffset();
    }

    @Override
    protected int limitOf(JobInfo<RowSource> jobInfo) {
        return ((PagedQuery) jobInfo.getRequest()).getLimit();
    }
}
