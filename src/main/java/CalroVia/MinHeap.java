/*
 * Array-backed binary min-heap of HeapNode ordered by key. The constructor fills it from the
 * nonzero entries of a short array, keeping each entry's index, and then heapifies. extractMin and
 * insert restore the parent-not-greater order after each change, so node[0] holds the smallest
 * key.
 */
package CalroVia;

class MinHeap {
  public static int INFINITY= 50000000;

  HeapNode node[];
  public int size= 0;

  private void siftDown(int i) {
    int leftNum, rightNum;

    // A missing child reads as INFINITY, so it loses every comparison against smaller keys and is
    // never chosen for a swap.
    rightNum= ((2*i+2)<size) ? node[2*i+2].key : INFINITY;
    leftNum= ((2*i+1)<size) ?  node[2*i+1].key : INFINITY;
    int smallerOne= i;
    if (leftNum < node[i].key) {
      smallerOne= 2*i+1;
    }

    if (rightNum < node[smallerOne].key) {
      smallerOne= 2*i+2;
    }

    if (smallerOne != i) {
      HeapNode tmp= node[i];
      node[i]= node[smallerOne];
      node[smallerOne]= tmp;
      siftDown(smallerOne);
    }
  }

 
  public MinHeap(short[] islice, int len) throws CodecException {
    node= new HeapNode[len];
    size= 0;

    for(int i=0; i < islice.length; i++) {
      if( islice[i] != 0) {
        node[size++]= new HeapNode( islice[i], i);
      }
    }

    // Fewer than two nonzero entries are rejected. For example, {0,5,0} yields one node and throws
    // code 132.
    if( size < 2) {
      throw new CodecException(132, "Trivial heap exception.");
    }

    
    // Bottom-up heapify runs from the last parent, size/2-1, down to the root.
    for(int i=size/2-1; i>=0; i--) {
      siftDown(i);
    }
  }

  public HeapNode extractMin() throws CodecException {
    if( size < 1) {
      throw new CodecException(199,"extract attempted of empty heap");
    }


    HeapNode result= node[0];
    // The last node moves to the root and sinks back into place.
    node[0]= node[size-1];
    size --;
    siftDown(0);

    return result;
  }

  public void insert(HeapNode item) throws CodecException{
    if( size == node.length) {
      throw new CodecException(199, "heap too large");
    }

    size++;
    int lastInd= size-1;
    // Parents larger than the new key slide down one level until the item fits. Equal keys stop
    // the climb, so a tie stays below its parent.
    while((lastInd>0) && (node[(lastInd-1)/2].key > item.key)) {
      node[lastInd]= node[(lastInd-1)/2];
      lastInd= (lastInd-1)/2;
    }

    node[lastInd]= item;
  }

}
