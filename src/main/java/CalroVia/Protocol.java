package CalroVia;

/**
 * The wire protocols of the remoting daemon's databases.
 */
enum Protocol {
  MySQL, PgSQL, TDS
}
