package CalroVia;

/**
 * A range of values, start to end inclusive, in the linked list of a LongRangeSet.
 */
class RangeNode {
  public long start;
  public long end;
  public RangeNode prev;
  public RangeNode next;

  public RangeNode(long value) {
    this(value, value);
  }

  public RangeNode(long start, long end) {
    this.start = start;
    this.end = end;
  }
}
