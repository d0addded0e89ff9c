package CalroVia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class PrimaryKeyParserTest {

    @Test
    void readsTheKeysOfEachTableAndTheDefault() throws Exception {
        PrimaryKeyParser keys = new PrimaryKeyParser("ServiceNow", "ServiceNow");
        keys.parse("incident=sys_id;sc_cat_item=sys_id,name");
        assertArrayEquals(new String[] { "sys_id" }, keys.getKeys("ServiceNow", "ServiceNow", "incident"));
        assertArrayEquals(new String[] { "sys_id", "name" }, keys.getKeys("ServiceNow", "ServiceNow", "sc_cat_item"));
        assertNull(keys.getKeys("ServiceNow", "ServiceNow", "problem"));

        keys = new PrimaryKeyParser("ServiceNow", "ServiceNow");
        keys.parse(" * = number ; Other.[my table] = \"u key\" ");
        assertArrayEquals(new String[] { "u key" }, keys.getKeys("ServiceNow", "Other", "my table"));
        assertArrayEquals(new String[] { "number" }, keys.getKeys("ServiceNow", "ServiceNow", "problem"));
    }

    @Test
    void refusesAMalformedValue() {
        PrimaryKeyParser keys = new PrimaryKeyParser("ServiceNow", "ServiceNow");
        assertEquals("Could not process PrimaryKeyIdentifiers option: PrimaryKeyIdentifiers table pattern [a.b.c.d] must have one of these forms: catalog.schema.table schema.table table",
                assertThrows(ServiceException.class, () -> keys.parse("a.b.c.d=sys_id")).getMessage());
        assertEquals("Could not process PrimaryKeyIdentifiers option: PrimaryKeyIdentifiers table has duplicate key [sys_id]",
                assertThrows(ServiceException.class, () -> keys.parse("incident=sys_id,sys_id")).getMessage());
        assertEquals("Could not process PrimaryKeyIdentifiers option: PrimaryKeyIdentifiers cannot contain multiple star entries",
                assertThrows(ServiceException.class, () -> keys.parse("*=sys_id;*=number")).getMessage());
        assertEquals("Could not process PrimaryKeyIdentifiers option: Expected [,] but found [sc_cat_item] in [incident=sys_id sc_cat_item=name]",
                assertThrows(ServiceException.class, () -> keys.parse("incident=sys_id sc_cat_item=name")).getMessage());
        assertEquals("Could not process PrimaryKeyIdentifiers option: PrimaryKeyIdentifiers table pattern [null.ServiceNow.incident] must have a catalog because the connection does not have one",
                assertThrows(ServiceException.class, () -> new PrimaryKeyParser(null, "ServiceNow").parse("incident=sys_id")).getMessage());
    }
}
