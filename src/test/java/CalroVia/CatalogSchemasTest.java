package CalroVia;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class CatalogSchemasTest {

    @Test
    void scriptsAreFoundByNameWhateverTheCase() throws Exception {
        CatalogSchemas catalog = CatalogSchemas.getCatalog("servicenow");
        assertTrue(catalog.getDefinition("sys_data.rsd").contains("op=\"servicenowadoSelect\""));
        assertTrue(Arrays.asList(catalog.getDefinitionNames()).containsAll(Arrays.asList("ITEMS.RSD", "GETALLRECORDS.RSB", "SYS_CLEARMETADATACACHE.RSB")));
        assertFalse(catalog.hasDefinition("NOSUCHTABLE.RSD"));
        assertFalse(CatalogSchemas.getCatalog("Salesforce").hasDefinition("SYS_DATA.RSD"));
    }
}
