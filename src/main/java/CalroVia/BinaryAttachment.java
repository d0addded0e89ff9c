/*
 * Wraps byte data as an attachment on top of AttachmentBase, keeping its own content type, content
 * id and save directory alongside the inherited data, file name and disposition. Every convenience
 * constructor chains into the five-argument constructor with DEFAULT_DATA and empty strings for
 * the parts it omits. The file name is mirrored into the inherited file path whenever it is set.
 * getFilePath copies the temporary file into the save directory while loaded is false, whereas
 * getStoredPath returns the inherited path without that step. Data, disposition and both streams
 * are passed straight through to the base class.
 */
package CalroVia;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class BinaryAttachment extends AttachmentBase {

    private String contentType = "";
    private String contentId = "";
    private String saveDirectory = "";


    /**
     * Goes straight to the base constructor, so the content type, content id and save directory
     * keep their empty-string defaults.
     */
    public BinaryAttachment(boolean option, AttachmentOptions options) {
        super(option, options);
    }

    public BinaryAttachment() {
        this(DEFAULT_DATA, "", "", "", "");
    }       

    public BinaryAttachment(String fileName) {
        this(DEFAULT_DATA, fileName, "", "", "");
    }     

    public BinaryAttachment(String fileName, String contentId) {
        this(DEFAULT_DATA, fileName, contentId, "", "");
    }     

    public BinaryAttachment(String fileName, String contentId, String contentType) {
        this(DEFAULT_DATA, fileName, contentId, contentType, "");
    }    
    
    public BinaryAttachment(String fileName, String contentId, String contentType, String disposition) {
        this(DEFAULT_DATA, fileName, contentId, contentType, disposition);
    }    
    
    /**
     * Creates a new attachment.
     *
     * @param data The data of the attachment.
     * @param fileName The name of the file in the attachment.
     * @param contentId The content id of the attachment.
     * @param contentType The type of the attachment.
     * @param disposition The disposition of the attachment.
     */
    public BinaryAttachment(byte[] data, String fileName, String contentId, String contentType, String disposition) {
        
        setData(data);        
        setFileName(fileName);   
        setDisposition(disposition);
        setContentType(contentType);
        setContentId(contentId);
        this.setMode(2);
        setDispositionType("attachment");
        // Repeats the earlier setFileName call, so the file name and file path both end up holding
        // fileName once the mode and disposition type are set.
        setFileName(fileName);
                
    }
    
    public void setData(byte[] data) {
        this.setBytes(data);
    }
        
    public byte[] getData() {
        return this.loadBytes();
    }
        
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }    
    
    public String getContentType() {
        return this.contentType;
    }
    
    @Override
    public void setFileName(String fileName) {
        // The same string also becomes the file path, so getStoredPath returns whatever name was
        // set last.
        super.setFileName(fileName);
        this.setFilePath(fileName);
    }
    
    public String getStoredPath() {
        return super.getFilePath();
    }
    
    @Override
    public String getFilePath() {
        if (!this.loaded) {
            String tempPath = getTempPath();
            if (this.fileName.length() == 0) this.fileName = tempPath;
            if (this.saveDirectory.length() > 0) {
                File tempFile = new File(tempPath);
                File newFile = new File(StringUtils.combinePath(this.saveDirectory, new File(this.fileName).getName()));
                MapUtil.copyFile(tempFile, newFile);
                this.fileName = newFile.getAbsolutePath();
            }
        }
        return super.getFilePath();
    }
        
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }        

    public String getContentId() {
        return this.contentId;
    }
    
    public void setInputStream(InputStream inputStream) {
        this.assignInputStream(inputStream);
    }
    
    public InputStream getInputStream() {
        return this.openInputStream();
    }
    
    public void setDisposition(String disposition) {
        this.applyDisposition(disposition);
    }
    
    public String getDisposition() {
        return getDispositionValue();
    }    
    
    public void setSaveDirectory(String saveDirectory) {
        // Only read by getFilePath; an empty value skips the copy into a directory.
        this.saveDirectory = saveDirectory;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.assignOutputStream(outputStream);
    }
    
    public OutputStream getOutputStream() {
        return this.openOutputStream();
    }
}
