package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ErrorFactoryTest {

    @Test
    void errorsCarryTheFormattedMessageCategoryAndCode() {
        RetryableException e = ErrorFactory.dataSourceError(ErrorFactory.INVALID_VALUE_LIST, "9", "priority", "1, 2");
        assertEquals("['9'] is not a valid value for 'priority'. Possible values include, [1, 2].", e.getMessage());
        assertEquals(ErrorCategory.DATA_SOURCE, e.getErrorInfo().getCategory());
        assertEquals(327683, e.getErrorInfo().getCode());
    }

    @Test
    void authSchemeErrorTellsClientCredentialsFromOtherProperties() {
        assertEquals(196610, ErrorFactory.authSchemeError("OAuthClientSecret", "OAuthJWT").getErrorInfo().getCode());
        RetryableException e = ErrorFactory.authSchemeError("OAuthJWTSubject", "OAuthJWT");
        assertEquals(196611, e.getErrorInfo().getCode());
        assertEquals("'OAuthJWTSubject' connection property is required for 'OAuthJWT' auth scheme.", e.getMessage());
    }
}
