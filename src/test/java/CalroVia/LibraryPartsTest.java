package CalroVia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.Base64;
import java.util.Random;
import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

class LibraryPartsTest {

    @Test
    void base64DecoderReadsMimeTextGivenInTwoParts() {
        byte[] data = new byte[300];
        new Random(7).nextBytes(data);
        byte[] text = Base64.getMimeEncoder().encode(data);
        Base64Decoder decoder = new Base64Decoder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(decoder.decode(text, 0, 101));
        out.writeBytes(decoder.decode(text, 101, text.length - 101));
        assertArrayEquals(Base64.getMimeDecoder().decode(text), out.toByteArray());
    }

    @Test
    void stringRestrictionTypeWritesASchemaThatBoundsTheLength() throws Exception {
        StringRestrictionType type = new StringRestrictionType(2, 4);
        StringBuilder schema = new StringBuilder("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">");
        type.appendSchema(schema, "");
        schema.append("<xs:element name=\"v\" type=\"" + type.getTypeName() + "\"/></xs:schema>");
        Validator validator = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                .newSchema(new StreamSource(new StringReader(schema.toString()))).newValidator();
        validator.validate(new StreamSource(new StringReader("<v>abc</v>")));
        assertThrows(SAXException.class, () -> validator.validate(new StreamSource(new StringReader("<v>abcde</v>"))));
        assertEquals(true, new StringRestrictionType(0, 0).isPlainString());
    }

    @Test
    void aClonedValueKeepsItsFields() throws Exception {
        DavProperty property = new DavProperty("DAV:", "getetag", 2, "string", "the entity tag", "\"x1\"");
        DavProperty copy = (DavProperty) property.clone();
        assertEquals(property.getName() + property.getPriority() + property.getText(), copy.getName() + copy.getPriority() + copy.getText());
    }
}
