package CalroVia;

/**
 * An entry of a MinHeap: a key (a symbol's count) and the symbol it belongs to.
 */
class HeapNode {
  int key;
  int symbol;

  HeapNode(int key, int symbol) {
    this.key = key;
    this.symbol = symbol;
  }
}
