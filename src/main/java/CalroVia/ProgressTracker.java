package CalroVia;

/**
 * Simple class to track the progress.
 * 
 *
 */
class ProgressTracker {
    // Number of bytes to transport in total
    long total = 0;
    private int percent = -1;

    public void setTotal(long total) {
        this.total = total;
    }

    /**
     * Computes the progress using the input of totalNumberOfBytes.
     * 
     * @param totalNumberOfBytes
     *            Total number of bytes transported
     * @return progress progress of the transport, in 0..100
     */
    int computePercent(long totalNumberOfBytes) {
        // While the total is unknown (0 or less) or no bytes have been counted, the last value is
        // returned; it starts at -1. For example, 250 of 1000 gives 25.
        if ((total > 0) && (totalNumberOfBytes > 0)) {
            percent = (int) (100 * totalNumberOfBytes / total);
        }
        return percent;
    }
}
