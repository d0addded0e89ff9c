package CalroVia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * EXEC through the driver against the stand-in: the procedure's .RSB script of the catalog runs
 * with the statement's inputs; the rules it rests on.
 */
class ProceduresTest {

    private static SQLException failure(String sql) throws Exception {
        try (Connection connection = StandIn.connect(""); Statement statement = connection.createStatement()) {
            return assertThrows(SQLException.class, () -> statement.execute(sql));
        }
    }

    // the first row of an EXEC (with its outputs as columns)
    private static ResultSet exec(Statement statement, String sql) throws SQLException {
        ResultSet rows = statement.executeQuery(sql);
        assertTrue(rows.next(), sql);
        return rows;
    }

    @Test
    void getAllRecordsGivesTheTablesRecords() throws Exception {
        try (Connection connection = StandIn.connect(""); Statement statement = connection.createStatement()) {
            assertTrue(exec(statement, "EXEC GetAllRecords TableName = 'incident'").getString("number").startsWith("INC"));
        }
    }

    @Test
    void recordCreatedIsReadUpdatedAndDeleted() throws Exception {
        try (Connection connection = StandIn.connect(""); Statement statement = connection.createStatement()) {
            String sysId = exec(statement, "EXEC CreateRecord TableName = 'incident', Payload = '{\"short_description\":\"ProceduresTest cycle\"}'").getString("SysId");
            assertEquals("ProceduresTest cycle", exec(statement, "EXEC GetRecord TableName = 'incident', SysId = '" + sysId + "'").getString("short_description"));
            assertEquals("true", exec(statement, "EXEC UpdateRecord TableName = 'incident', SysId = '" + sysId + "', Payload = '{\"short_description\":\"ProceduresTest updated\"}'").getString("Success"));
            assertEquals("ProceduresTest updated", exec(statement, "EXEC GetRecord TableName = 'incident', SysId = '" + sysId + "'").getString("short_description"));
            assertEquals("true", exec(statement, "EXEC DeleteRecord TableName = 'incident', SysId = '" + sysId + "'").getString("Success"));
            assertTrue(assertThrows(SQLException.class, () -> statement.executeQuery("EXEC GetRecord TableName = 'incident', SysId = '" + sysId + "'")).getMessage().contains("No Record found"));
        }
    }

    @Test
    void getTableSchemaGivesTheJsonSchema() throws Exception {
        try (Connection connection = StandIn.connect(""); Statement statement = connection.createStatement()) {
            assertTrue(exec(statement, "EXEC GetTableSchema TableName = 'incident'").getString("JSONSchema").contains("\"title\":\"incident\""));
        }
    }

    @Test
    void createSchemaWritesTheFileInLocation(@TempDir Path location) throws Exception {
        try (Connection connection = StandIn.connect("Location=" + location); Statement statement = connection.createStatement()) {
            assertEquals("success", exec(statement, "EXEC CreateSchema TableName = 'incident', FileName = 'incident.rsd'").getString("Result"));
        }
        String schema = Files.readString(location.resolve("incident.rsd"));
        assertTrue(schema.contains("<rsb:info title=\"incident\"") && schema.contains("<attr name=\"short_description\"")
            && schema.contains("<rsb:push op=\"servicenowadoSelect\""), schema);
    }

    @Test
    void uploadedFileDownloadsByteForByte(@TempDir Path dir) throws Exception {
        byte[] bytes = new byte[300];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        Path upload = Files.write(dir.resolve("up.bin"), bytes);
        try (Connection connection = StandIn.connect(""); Statement statement = connection.createStatement()) {
            String incident = exec(statement, "SELECT sys_id FROM incident LIMIT 1").getString("sys_id");
            String sysId = exec(statement, "EXEC UploadAttachment TableName = 'incident', TableSysId = '" + incident + "', FileName = 'up.bin', LocalPath = '" + upload + "'").getString("SysId");
            assertEquals("true", exec(statement, "EXEC DownloadAttachment SysId = '" + sysId + "', LocalPath = '" + dir.resolve("down.bin") + "'").getString("Success"));
        }
        assertArrayEquals(bytes, Files.readAllBytes(dir.resolve("down.bin")));
    }

    @Test
    void cartItemAddedIsOrdered() throws Exception {
        try (Connection connection = StandIn.connect(""); Statement statement = connection.createStatement()) {
            assertEquals("true", exec(statement, "EXEC AddToCart ID = '14980806edd875636fe504a1afa2e842', Quantity = '2'").getString("Success"));
            assertEquals("true", exec(statement, "EXEC SubmitOrder").getString("Success"));
        }
        assertTrue(StandIn.requests().stream().anyMatch(r -> r.startsWith("POST /api/sn_sc/servicecatalog/cart/submit_order")));
    }

    @Test
    void oauthProceduresGiveTheUrlTheTokenAndItsRefresh() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:servicenow:" + StandIn.url()
                + "AuthScheme=OAuth;OAuthClientId=calrovia-client;OAuthClientSecret=calrovia-secret");
                Statement statement = connection.createStatement()) {
            String url = exec(statement, "EXEC GetOAuthAuthorizationURL CallbackUrl = 'http://localhost:33333', State = 'mine'").getString("URL");
            // the user signs in at the URL; ServiceNow sends the code to the callback
            HttpResponse<String> signIn = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).header("Authorization",
                    "Basic " + java.util.Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8))).build(), HttpResponse.BodyHandlers.ofString());
            String code = signIn.headers().firstValue("Location").orElseThrow().replaceAll(".*code=([^&]*).*", "$1");
            ResultSet token = exec(statement, "EXEC GetOAuthAccessToken CallbackUrl = 'http://localhost:33333', Verifier = '" + code + "'");
            assertEquals("1800", token.getString("ExpiresIn"));
            String accessToken = token.getString("OAuthAccessToken");
            String refreshed = exec(statement, "EXEC RefreshOAuthAccessToken OAuthRefreshToken = '" + token.getString("OAuthRefreshToken") + "'").getString("OAuthAccessToken");
            assertTrue(refreshed.length() > 0 && !refreshed.equals(accessToken));
        }
        assertTrue(StandIn.requests().stream().anyMatch(r -> r.startsWith("GET /oauth_auth.do?response_type=code&client_id=calrovia-client&redirect_uri=http://localhost:33333&state=mine")));
    }

    @Test
    void requiredInputLeftOutGivesTheScriptsError() throws Exception {
        assertEquals("The following inputs are required: SysId", failure("EXEC GetRecord TableName = 'incident'").getMessage());
    }

    @Test
    void unknownProcedureGivesAnError() throws Exception {
        assertEquals("The procedure NoSuchProcedure was not found.", failure("EXECUTE NoSuchProcedure Name = x").getMessage());
    }

    @Test
    void licenseProceduresStayRefused() throws Exception {
        failure("EXEC SYS_ACTIVATELICENSE ProductKey = 'key', FileLocation = '/tmp/license'");
        failure("EXEC SYS_INSTALLTRIALLICENSE Name = 'a', Email = 'a@example.com', FileLocation = '/tmp/license'");
    }
}
