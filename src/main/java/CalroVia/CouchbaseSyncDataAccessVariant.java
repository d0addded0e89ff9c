/*
 * Declares a variant type that adds nothing to VariantBase.
 */
package CalroVia;

public class CouchbaseSyncDataAccessVariant extends VariantBase {
}
