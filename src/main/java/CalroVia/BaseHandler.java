/*
 * Declares a package-private EntryBase subclass that adds no members of its own.
 */
package CalroVia;

class BaseHandler extends EntryBase {
}
