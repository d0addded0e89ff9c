package CalroVia;

/**
 * The settings of an attachment: the folder its temporary copies go to.
 */
public class AttachmentOptions {
    String tempDirectory = System.getProperty("java.io.tmpdir");
}
