package CalroVia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * The content of an attachment and where it is: bytes in memory, a stream, or its file (then
 * it is loaded: the file at the file path holds it); its file name and its Content-Disposition.
 */
public abstract class AttachmentBase {
    /** No content in memory. */
    protected static final byte[] DEFAULT_DATA = null;

    protected boolean loaded;
    protected String fileName = "";
    private final AttachmentOptions options;
    private byte[] bytes = null;
    private InputStream input = null;
    private OutputStream output = null;
    private int mode = 0;
    private String dispositionType = "";
    private String dispositionParams = "";

    /**
     * @param loaded  whether the content is in the attachment's file already
     * @param options the attachment's settings
     */
    protected AttachmentBase(boolean loaded, AttachmentOptions options) {
        this.loaded = loaded;
        this.options = options;
    }

    protected AttachmentBase() {
        this(false, new AttachmentOptions());
    }

    protected void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    /** The content: the bytes in memory, else what the stream or the file holds. */
    protected byte[] loadBytes() {
        try {
            if (this.bytes == null && this.input != null) {
                this.bytes = this.input.readAllBytes();
            } else if (this.bytes == null && this.loaded) {
                return Files.readAllBytes(new File(this.fileName).toPath());
            }
        } catch (IOException e) {
            throw new CodecException(e);
        }
        return this.bytes == null ? Constants.EMPTY_BYTES : this.bytes;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** The attachment's file: loaded when a file is there. */
    protected void setFilePath(String path) {
        this.fileName = path;
        this.loaded = path.length() > 0 && new File(path).isFile();
    }

    public String getFilePath() {
        return this.fileName;
    }

    /** How the content is sent (the transfer encoding: 2 is base64). */
    protected void setMode(int mode) {
        this.mode = mode;
    }

    protected void setDispositionType(String type) {
        this.dispositionType = type;
    }

    /** Takes a Content-Disposition value: its type and its parameters. */
    protected void applyDisposition(String disposition) {
        int semi = disposition.indexOf(';');
        this.dispositionType = (semi < 0 ? disposition : disposition.substring(0, semi)).trim();
        this.dispositionParams = semi < 0 ? "" : disposition.substring(semi);
    }

    /** The Content-Disposition value: the type and the parameters given, or the file name. */
    protected String getDispositionValue() {
        if (this.dispositionParams.length() > 0 || this.fileName.length() == 0) {
            return this.dispositionType + this.dispositionParams;
        }
        return this.dispositionType + "; filename=\"" + new File(this.fileName).getName() + "\"";
    }

    protected void assignInputStream(InputStream input) {
        this.input = input;
    }

    protected InputStream openInputStream() {
        try {
            if (this.input != null) {
                return this.input;
            }
            if (this.bytes == null && this.loaded) {
                return new FileInputStream(this.fileName);
            }
            return new ByteArrayInputStream(loadBytes());
        } catch (IOException e) {
            throw new CodecException(e);
        }
    }

    protected void assignOutputStream(OutputStream output) {
        this.output = output;
    }

    /** Where the content is written: the stream given, else the attachment's bytes (on close). */
    protected OutputStream openOutputStream() {
        if (this.output != null) {
            return this.output;
        }
        return new ByteArrayOutputStream() {
            @Override
            public void close() {
                setBytes(toByteArray());
            }
        };
    }

    /** Writes the content to a new temporary file and gives its path. */
    protected String getTempPath() {
        try {
            File file = File.createTempFile("attachment", ".tmp", new File(this.options.tempDirectory));
            Files.write(file.toPath(), loadBytes());
            return file.getAbsolutePath();
        } catch (IOException e) {
            throw new CodecException(e);
        }
    }
}
