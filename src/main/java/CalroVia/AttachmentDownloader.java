package CalroVia;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Downloads the file of an attachment: to LocalPath, to the FileStream, or else as FileData
 * (Base64).
 */
public class AttachmentDownloader implements AuthConfigurer
{
    @Override
    public String getName()
    {
        return null;
    }

    @Override
    public void execute(DataConnection command)
            throws ServiceException
    {
        String sysId = command.getInputValue("SysId");
        if (StringUtils.isNullOrEmpty(sysId))
        {
            throw ErrorFactory.sqlError("{0} is required.", "SysId");
        }
        String localPath = command.getInputValue("LocalPath");
        OutputStream output = (OutputStream) command.getProperty("stream:filestream");

        Connection2 connection = ((Connection2)command.getProperty("connection"));
        if (!StringUtils.isNullOrEmpty(localPath))
            connection.checkConstraint("diskio", "DownloadAttachment");

        // Derive the file url from the base url by replacing the table path.
        String baseUrl = command.getInputValue("BaseUrl");
        String fileUrl = baseUrl.substring(0, baseUrl.indexOf("/table"))
                + "/attachment/" + StringUtils.urlEncode(sysId) + "/file";

        // The file is bytes, not JSON: send the request with the authentication of the inputs and keep its body
        ServiceRequest pair = new ServiceRequest(command);
        pair.setEndpoint("", fileUrl);
        pair.initialize(command);
        pair.applyAuthHeader();
        CookieResponse response = new CookieResponse(pair.request);
        new HttpFetcher().fetch(response);
        if (response.getStatusCode() >= 400)
        {
            throw ErrorFactory.httpError(null, "HTTP protocol error. {0}.", response.getStatusCode());
        }
        byte[] data = response.getContent();

        if (!StringUtils.isNullOrEmpty(localPath))
        {
            try (OutputStream file = new FileOutputStream(localPath))
            {
                file.write(data);
            }
            catch (IOException e)
            {
                throw ErrorFactory.sqlError("Unable to write {0}: {1}", localPath, StringUtils.getMessage(e));
            }
        }
        else if (output != null)
        {
            try
            {
                output.write(data);
            }
            catch (IOException e)
            {
                throw ErrorFactory.sqlError("Unable to write the FileStream: {0}", StringUtils.getMessage(e));
            }
        }
        command.setOutputValue("Success", "true");
        if (StringUtils.isNullOrEmpty(localPath) && output == null)
        {
            command.setOutputValue("FileData", Base64.getEncoder().encodeToString(data));
        }
        command.commit();
    }
}
