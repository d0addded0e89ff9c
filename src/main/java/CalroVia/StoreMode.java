/*
 * Two fixed store modes: NONE with code 0 and ALL with code 1, both with a null type.
 * MetaDataUtils compares a mode against ALL by reference, so a separately constructed mode with
 * code 1 does not count as ALL.
 */
package CalroVia;

public class StoreMode
{
    public static final int MODE_NONE = 0;
    public static final int MODE_ALL = 1;
    public static StoreMode NONE;
    public static StoreMode ALL;
    public final int code;
    public final Class type;
    
    public StoreMode(final int code, final Class type) {
        this.code = code;
        this.type = type;
    }
    
    static {
        StoreMode.NONE = new StoreMode(0, null);
        StoreMode.ALL = new StoreMode(1, null);
    }
}
