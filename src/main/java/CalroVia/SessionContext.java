package CalroVia;

/**
 * A client's session on the remoting daemon: its id, and the catalog its queries use whatever
 * database they name (null: each database answers for itself).
 */
class SessionContext {
  public Catalog defaultCatalog;
  private final String id;

  public SessionContext(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
