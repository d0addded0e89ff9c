/*
 * Keeps the minimum, latest, smoothed and variance round-trip values from the samples it is given,
 * and combines them into a retransmit timeout.
 */
package CalroVia;

class RttEstimator {

  private int minRtt = Integer.MAX_VALUE;
  private int smoothedRtt = 0;
  private int rttVar;
  private int latestRtt;

  private long firstSampleTime = 0;

  public void addSample(int sampleRtt, int ackDelay) {
    if (firstSampleTime == 0) {
      firstSampleTime = System.currentTimeMillis();
    }
    latestRtt = sampleRtt;

    if (sampleRtt < minRtt) {
      minRtt = sampleRtt;
    }

    // A zero smoothedRtt means no sample yet, so a sample of 0 is also treated as the first one.
    if (smoothedRtt == 0) {
      smoothedRtt = sampleRtt;
      rttVar = sampleRtt / 2;
    } else {
      // Adjust for ack delay if it's plausible.
      int adjustedSampleRtt = sampleRtt;
      // The ack delay is removed only if the sample stays above minRtt: with min 20, delay 5 and
      // sample 30, 25 is used.
      if (minRtt + ackDelay < latestRtt) {
        adjustedSampleRtt = latestRtt - ackDelay;
      }

      // With smoothed 100 and adjusted sample 60: (700+60)/8 = 95, and the variance sample is
      // |95-60| = 35.
      smoothedRtt = (7 * smoothedRtt + adjustedSampleRtt) / 8; // alpha = 1/8
      int rttVarSample = Math.abs(smoothedRtt - adjustedSampleRtt);
      rttVar = (3 * rttVar + rttVarSample) / 4; // beta = 1/4
    }
  }

  public long getRetransmitTimeout(long maxAckDelay) {
    // With no samples yet this returns 333 + 664 + maxAckDelay.
    return getSmoothedRtt() + Math.max(4 * getRttVar(), 1) + maxAckDelay;
  }

  public int getSmoothedRtt() {
    // No sample yet: fall back to the initial estimate.
    if (smoothedRtt == 0) {
      return 333;
    }
    return smoothedRtt;
  }

  public int getRttVar() {
    if (rttVar == 0) {
      return 166;
    }
    return rttVar;
  }

  public int getLatestRtt() {
    return latestRtt;
  }

  public long getFirstSampleTime() {
    return firstSampleTime;
  }

  @Override
  public String toString() {
    return "[RTT]: min_rtt(" + minRtt + "), smoothed_rtt(" + smoothedRtt + "), rttvar(" + rttVar +
        "), latest_rtt(" + latestRtt + ")";
  }
}
