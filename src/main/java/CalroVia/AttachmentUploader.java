/*
 * Builds a multipart POST that uploads one attachment to a table record and maps the reply's
 * /json/result elements to named output columns. execute checks TableName and TableSysId, picks
 * the file source (LocalPath on disk, or the stream stored under "stream:content"), resolves a
 * file name, derives the upload URL from BaseUrl, and then hands the form and the response mapping
 * to a ServiceRequest. resolveFileName and mapResponseColumns are helpers, each called once from
 * execute.
 */
package CalroVia;

import java.io.InputStream;

/**
 * Uploads an attachment to a table record.
 */
public class AttachmentUploader implements AuthConfigurer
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
        String tableName = command.getInputValue("TableName");
        String tableSysId = command.getInputValue("TableSysId");

        // An empty value counts as missing, the same as null, so both record identifiers must be
        // non-empty before anything else is read.
        if (StringUtils.isNullOrEmpty(tableName)
                || StringUtils.isNullOrEmpty(tableSysId))
        {
            throw ErrorFactory.sqlError("The following inputs are required: {0}",
                    "TableName, TableSysId.");
        }

        String localPath = command.getInputValue("LocalPath");

        InputStream input = (InputStream) command
                .getProperty("stream:content");

        Connection2 connection = ((Connection2)command.getProperty("connection"));
        // The "diskio" constraint is checked only when a local file will be read; uploads from the
        // Content stream skip this check.
        if (!StringUtils.isNullOrEmpty(localPath))
            connection.checkConstraint("diskio",
                    "UploadAttachment");
        // An explicit FileName wins; only when it is empty is the name taken from LocalPath.
        String fileName = resolveFileName(
                command.getInputValue("FileName"), localPath);
        if (StringUtils.isNullOrEmpty(fileName))
        {
            throw ErrorFactory.sqlError("{0} is required.",
                    "FileName");
        }
        MultipartForm form = new MultipartForm();

        // Derive the upload url from the base url by replacing the table path.
        String baseUrl = command.getInputValue("BaseUrl");
        // BaseUrl must contain "/table": everything before its first occurrence is kept and
        // "/attachment/upload" is appended, so a BaseUrl ending in /v1/table/incident becomes
        // .../v1/attachment/upload.
        String uploadUrl = baseUrl.substring(0, baseUrl.indexOf("/table"))
                + "/attachment/upload";

        // Set parameters
        form.addValue(tableName).setName("table_name");
        form.addValue(tableSysId).setName("table_sys_id");
        // LocalPath takes precedence over the Content stream, so the stream is only checked for
        // null when no path is given.
        if (!StringUtils.isNullOrEmpty(localPath))
        {
            form.addFile(localPath)
                    .setFile("uploadFile", fileName);
        }
        else
        {
            if (input == null)
            {
                throw ErrorFactory.sqlError(
                        "One of the following inputs is required: {0}",
                        "LocalPath, Content.");
            }

            form.addStream(input).setFile("uploadFile", fileName);
        }

        OperationSettings operSet = new OperationSettings();
        /*
         * <json>
         * <result>
         * <sys_id>
         * value
         * </sys_id>
         * ...
         * </result>
         * </json>
         */
        operSet.addRepeatElementXpath("/json/result");
        mapResponseColumns(operSet);
        // The response settings are stored on the command before the request and its parser are
        // constructed.
        command.setProperty("OpSettings", operSet);

        ServiceRequest pair = new ServiceRequest(command,
                new XmlResponseParser(command, true));
        pair.setEndpoint("", uploadUrl);
        // The form body is attached only after the endpoint is set, and the request is sent as
        // POST last.
        form.attachTo(pair.httpRequest);
        pair.send("post");
    }

    private String resolveFileName(String fileName, String localPath)
    {
        // Fall back to the file name of LocalPath
        if (StringUtils.isNullOrEmpty(fileName)
                && !StringUtils.isNullOrEmpty(localPath))
        {
            // Any failure from getFileName is swallowed, which leaves the name empty so that
            // execute reports FileName as required.
            try
            {
                fileName = StringUtils.getFileName(localPath);
            }
            catch (Exception e)
            {
                // ignore here
            }
        }
        return fileName;
    }

    private void mapResponseColumns(OperationSettings operSet)
    {
        // Each output column maps to a child of /json/result, which execute registers as the
        // repeat element, so every result row gets these fields.
        String rootPath = "/json/result/";
        operSet.addElementMapping("SysId", rootPath + "sys_id");
        operSet.addElementMapping("FileName", rootPath + "file_name");
        operSet.addElementMapping("TableSysId", rootPath + "table_sys_id");
        operSet.addElementMapping("TableName", rootPath + "table_name");
        operSet.addElementMapping("DownloadLink", rootPath + "download_link");
        operSet.addElementMapping("ContentType", rootPath + "content_type");
        operSet.addElementMapping("SizeBytes", rootPath + "size_bytes");
        operSet.addElementMapping("ChunkSizeBytes", rootPath + "chunk_size_bytes");
        operSet.addElementMapping("Compressed", rootPath + "compressed");
        operSet.addElementMapping("SizeCompressed", rootPath + "size_compressed");
        operSet.addElementMapping("SysTags", rootPath + "sys_tags");
        operSet.addElementMapping("ImageHeight", rootPath + "image_height");
        operSet.addElementMapping("ImageWidth", rootPath + "image_width");
        operSet.addElementMapping("AverageImageColor", rootPath + "average_image_color");
        operSet.addElementMapping("SysModCount", rootPath + "sys_mod_count");
        operSet.addElementMapping("Hash", rootPath + "hash");
        operSet.addElementMapping("State", rootPath + "state");
        operSet.addElementMapping("SysUpdatedBy", rootPath + "sys_updated_by");
        operSet.addElementMapping("SysUpdatedOn", rootPath + "sys_updated_on");
        operSet.addElementMapping("SysCreatedBy", rootPath + "sys_created_by");
        operSet.addElementMapping("SysCreatedOn", rootPath + "sys_created_on");
    }
}
