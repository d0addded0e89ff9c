/*
 * Moves one file's bytes between a source and a destination and counts how many have passed, for
 * progress reporting through ProgressTracker. openInput and openOutput each take either a
 * caller-supplied stream, which is not closed here, or a local path, which is opened here and
 * closed by closeStreams. writeBytes and readBytes add to bytesTransferred, and getSize turns that
 * count into a percentage against the total recorded when the input was opened. closeStreams
 * honours that ownership unless force is set, and closeQuietly discards its IOException.
 */
package CalroVia;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

class FileTransfer extends ProgressTracker {
    String contentType = "";
    String contentEncoding = "";
    
    OutputStream output = null;
    /**
     * True only when openOutput opened the file itself; a caller's stream is left open unless
     * closeStreams is forced.
     */
    boolean closeOutput = false;

    InputStream input = null;
    boolean closeInput = false;
    /**
     * Grows in both writeBytes and readBytes, so a transfer that uses both counts each byte twice.
     */
    long bytesTransferred = 0;

    String fileName = "";
    String modified = "";
    int position = 0;
    int maxLength = 0;

    boolean finished = false;
    
    /** Creates a new transfer with the given maximum length. */
    FileTransfer(int maxLength) {
        this.maxLength = maxLength;
    }
    
    /**
     * If neither a stream nor a non-empty path and file name is given, output stays as it was.
     * writeBytes then counts the bytes but has nowhere to write them.
     */
    public void openOutput(String localPath, OutputStream stream, boolean overwrite) throws CodecException {
        if (stream != null) {
            this.closeOutput = false;
            this.output = stream;
        } else if (localPath != null && localPath.length() > 0 && fileName != null && fileName.length() > 0) {
            this.closeOutput = true;
            
            // A trailing slash is added so that the file name joins as a child. For example,
            // "/data" and "a.txt" give "/data/a.txt".
            String destinationPath = localPath.endsWith("/") ? localPath : localPath + '/';
            File target;
            try {
                File base = new File(destinationPath).getCanonicalFile();
                target = new File(destinationPath + fileName).getCanonicalFile();
                // After canonicalisation the target must lie under the base directory and must not
                // be the directory itself, so a name such as "../x" or "." ends in a
                // CodecException.
                if (!target.toPath().startsWith(base.toPath()) || target.equals(base)) {
                    throw new IOException("File name resolves outside the local path: " + fileName);
                }
            } catch (IOException e) {
                throw new CodecException(e);
            }
            // This check runs before the stream is created, so an existing file is left untouched
            // when overwrite is false.
            if (!overwrite && target.exists()) {
                throw new CodecException(613, "LocalFile exists and Overwrite is set to False.");
            }
            
            try {
                this.output = new BufferedOutputStream(new FileOutputStream(target));
            } catch (IOException e) {
                throw new CodecException(e);
            }
        }
    }
    
    /**
     * A caller stream with no name is labelled "unnamedfile". A path input takes its name and
     * last-modified time from the file, with the time formatted as a UTC-style ISO string.
     */
    public void openInput(String localPath, InputStream stream, String fileName) throws IOException {
        if (stream != null) {
            this.closeInput = false;
            this.input = stream;
            if (fileName != null && fileName.length() > 0) 
                this.fileName = fileName;
            else
                this.fileName = "unnamedfile";
        } else if (localPath != null && localPath.length() > 0) {
            this.closeInput = true;
            this.input = new BufferedInputStream(new FileInputStream(localPath));
    
            // Derive file name
            File f = new File(localPath);
            this.fileName = f.getName();
            
            // Derive Last Modified Time
            this.modified = DateFormatter.format(new Date(f.lastModified()), "yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'");
        }
        // The total is whatever available() reports at open time, which is the base for the
        // percentage in getSize.
        if (this.input != null)
            setTotal(this.input.available());
    }
    
    public void writeBytes(byte[] buffer) throws IOException {
        if (buffer != null && buffer.length > 0) 
        {
            this.bytesTransferred += buffer.length;
            if (this.output != null) this.output.write(buffer);
        }
    }
    
    /**
     * The input must be opened first. The -1 returned at end of stream is passed back but not
     * added to the count.
     */
    public int readBytes(byte[] buffer) throws IOException {
        int result = this.input.read(buffer);
        if (result > 0) this.bytesTransferred += result;
        return result;
    }
    
    /**
     * force also closes streams the caller supplied. Output is closed before input.
     */
    public void closeStreams(boolean force) throws IOException {
        if (this.output != null && (closeOutput || force)) this.output.close();
        if (this.input != null && (closeInput || force)) this.input.close();
    }
    
    public void closeQuietly(boolean force) {
        try {
            closeStreams(force);
        } catch (IOException e) {
        }
    }

    /**
     * Returns the percentage from computePercent, not the raw byte count.
     */
    public int getSize() {
        return computePercent(bytesTransferred);
    }

}
