package CalroVia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UrlBuilderTest {

    @Test
    void keepsTheWholeValueOfABaseUrlParameter() {
        UrlBuilder url = new UrlBuilder("https://x.service-now.com/api/now/v1/table/sys_db_object?sysparm_query=name=incident");
        assertEquals("name=incident", url.getParam("sysparm_query"));
    }

    @Test
    void joinsRepeatedParametersOrRepeatsTheKey() {
        UrlBuilder url = new UrlBuilder("http://127.0.0.1/api/now/v1/table/incident");
        url.setEncoded(false);
        url.addParam("sysparm_fields", "number");
        url.addParam("sysparm_fields", "priority");
        assertEquals("http://127.0.0.1/api/now/v1/table/incident?sysparm_fields=number,priority", url.toString());
        url.setMultiValued(false);
        assertEquals("http://127.0.0.1/api/now/v1/table/incident?sysparm_fields=number&sysparm_fields=priority", url.toString());
    }
}
