package CalroVia;

/**
 * A node of the row cache tree.
 */
interface CacheNode
{
  /** Whether the node and the nodes that listen to it are closed. */
  boolean allClosed();
}
