package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class PrimaryKeyProviderTest {

    @Test
    void theKeyOfIncidentIsSysId() throws Exception {
        try (Connection c = StandIn.connect("")) {
            Connection2 connection = ((JdbcConnection) c).getConnection();
            Hashtable<String, Object> properties = new Hashtable<String, Object>();
            properties.put("connection", connection);
            MetadataReader reader = new ConnectionMetadataReader(new ServiceContext(new Connection3(null, null, properties, null)));
            SqlStatement statement = SqlParser.parse("UPDATE incident SET priority = '2' WHERE number = 'INC0000001'").getStatement();
            ColumnList<ColumnReference> keys = new PrimaryKeyProvider().getPrimaryKeys(connection, reader, statement);
            assertEquals(1, keys.size());
            assertEquals("sys_id", keys.get(0).getName());
        }
    }
}
