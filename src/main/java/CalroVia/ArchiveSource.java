package CalroVia;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A script kept in a workbook (.xlsx, or a .xltx template): the text of the cells of its first
 * worksheet, row after row, each cell a line.
 */
public class ArchiveSource extends ScriptOperation {

    private final String dir;

    /// @param path the workbook's path
    /// @param dir the folder of the workbook, or null
    ///
    public ArchiveSource(String path, String dir) {
        super(path);
        this.dir = dir;
    }

    /// Reads the workbook's file.
    ///
    @Override
    public void load() throws ServiceException {
        try (InputStream stream = new FileInputStream(path)) {
            load(stream);
        } catch (IOException e) {
            throw new ServiceException("rsb:load_script", "The workbook " + path + " could not be read: " + e.getMessage(), e);
        }
    }

    public void load(InputStream stream) throws ServiceException {
        Hashtable<String, byte[]> parts = new Hashtable<String, byte[]>();
        try (ZipInputStream zip = new ZipInputStream(stream)) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                parts.put(entry.getName(), zip.readAllBytes());
            }
            if (!parts.containsKey("xl/worksheets/sheet1.xml")) {
                throw new ServiceException("rsb:load_script", "The workbook " + path + " has no worksheet.");
            }
            Vector<String> shared = new Vector<String>();
            if (parts.containsKey("xl/sharedStrings.xml")) {
                NodeList items = parse(parts.get("xl/sharedStrings.xml")).getElementsByTagName("si");
                for (int i = 0; i < items.getLength(); i++) shared.add(textOf((Element) items.item(i), "t"));
            }
            StringBuilder script = new StringBuilder();
            NodeList cells = parse(parts.get("xl/worksheets/sheet1.xml")).getElementsByTagName("c");
            for (int i = 0; i < cells.getLength(); i++) {
                Element cell = (Element) cells.item(i);
                String type = cell.getAttribute("t");
                if (type.equals("s")) script.append(shared.get(Integer.parseInt(textOf(cell, "v").trim())));
                else script.append(textOf(cell, type.equals("inlineStr") ? "t" : "v"));
                script.append('\n');
            }
            loadContent(dir, path, script.toString(), null, null);
        } catch (ServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceException("rsb:load_script", "The workbook " + path + " could not be read: " + e.getMessage(), e);
        }
    }

    private static Element parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
    }

    /// The text of the element's descendants of the tag, joined.
    ///
    private static String textOf(Element element, String tag) {
        StringBuilder text = new StringBuilder();
        NodeList nodes = element.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) text.append(nodes.item(i).getTextContent());
        return text.toString();
    }
}
