package CalroVia;

import java.util.Vector;

class LongRangeSet {
  private RangeNode head = null;
  private RangeNode tail = null;

  public boolean isEmpty() {
    return (head == null);
  }

  public RangeNode getTail() {
    if (isEmpty()) {
      return null;
    }

    return tail;
  }

  public Vector getRanges() {
    Vector ranges = new Vector();

    RangeNode node = head;
    while (node != null) {
      ranges.add(node);
      node = node.next;
    }

    return ranges;
  }

  public boolean addValue(long value) {
    if (tail == null) {
      tail = new RangeNode(value);
      head = tail;
      return true;
    }

    // Walk backwards from the tail to find the range the value belongs to.
    RangeNode node = tail;

    while (node != null) {
      if (value < (node.start - 1)) {
        node = node.prev;
        continue;
      }

      if (value == (node.start - 1)) {
        node.start--;
        mergeWithPrevious(node);
        return true;
      }

      if ((value >= node.start) && (value <= node.end)) {
        return false;
      }

      if (value == (node.end + 1)) {
        node.end++;
        mergeWithNext(node);
        return true;
      }

      RangeNode newNode = new RangeNode(value);
      RangeNode newNext = node.next;
      newNode.prev = node;
      newNode.next = newNext;
      node.next = newNode;

      if (newNext != null) {
        newNext.prev = newNode;
      } else {
        tail = newNode;
      }
      return true;
    }

    RangeNode newNode = new RangeNode(value);
    newNode.next = head;
    head.prev = newNode;
    head = newNode;

    return true;
  }

  public Vector removeRanges(long[] remove) {
    Vector<Long> values = new Vector<>();

    RangeNode node = head;

    // The array holds pairs of first/last values.
    int i = 0;
    while ((node != null) && (i < remove.length)) {
      long first = remove[i];
      long last = remove[i + 1];

      if (first < node.start) {
        if (last < node.start) {
          i += 2;
          continue;
        }

        if (last < node.end) {
          values.add(node.start);
          values.add(last);
          node.start = last + 1;

          i += 2;
          continue;
        }
        values.add(node.start);
        values.add(node.end);

        RangeNode removeNode = node;
        node = node.next;

        unlinkNode(removeNode);
        continue;
      }

      if (first <= node.end) {
        if (last < node.end) {
          if (first == node.start) {
            values.add(node.start);
            values.add(last);
            node.start = last + 1;

            i += 2;
            continue;
          }

          values.add(first);
          values.add(last);

          RangeNode newNode = new RangeNode(node.start, first - 1);
          node.start = last + 1;

          insertBefore(node, newNode);

          i += 2;
          continue;
        }

        if (first == node.start) {
          values.add(node.start);
          values.add(node.end);

          RangeNode removeNode = node;
          node = node.next;

          unlinkNode(removeNode);
          continue;
        }

        values.add(first);
        values.add(node.end);

        node.end = first - 1;

        node = node.next;
        continue;
      }

      node = node.next;
    }

    return values;
  }

  private void unlinkNode(RangeNode node) {
    if (head == node) {
      head = node.next;
    }

    if (tail == node) {
      tail = node.prev;
    }

    if (node.prev != null) {
      node.prev.next = node.next;
    }

    if (node.next != null) {
      node.next.prev = node.prev;
    }

    node.prev = null;
    node.next = null;
  }

  private void insertBefore(RangeNode node, RangeNode newNode) {
    if (head == node) {
      head = newNode;
    }

    newNode.prev = node.prev;
    newNode.next = node;

    if (node.prev != null) {
      node.prev.next = newNode;
    }
    node.prev = newNode;
  }

  private void mergeWithPrevious(RangeNode node) {
    if (node.prev != null) {
      if (node.prev.end + 1 == node.start) {
        node.prev.end = node.end;
        unlinkNode(node);
      }
    }
  }

  private void mergeWithNext(RangeNode node) {
    if (node.next != null) {
      if (node.end + 1 == node.next.start) {
        node.next.start = node.start;
        unlinkNode(node);
      }
    }
  }
}
