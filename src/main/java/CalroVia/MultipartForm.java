package CalroVia;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/form-data body: text values and files (a local file or a stream), in the order
 * they were added, attached to a request as its bytes.
 */
public class MultipartForm {

  private final List<Part> parts = new ArrayList<Part>();
  private final String boundary = "----CalroVia" + StringUtils.newGuid().replace("-", "");

  public Part addValue(String value) {
    Part part = new Part();
    part.value = value;
    parts.add(part);
    return part;
  }

  public Part addFile(String path) {
    Part part = new Part();
    part.path = path;
    parts.add(part);
    return part;
  }

  public Part addStream(InputStream stream) {
    Part part = new Part();
    part.stream = stream;
    parts.add(part);
    return part;
  }

  /**
   * Sets the request's body to the form and its content type to multipart/form-data.
   */
  public void attachTo(HttpRequest request) throws ServiceException {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    try {
      for (Part part : parts) {
        StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n");
        head.append("Content-Disposition: form-data; name=\"").append(part.name).append('"');
        if (part.fileName != null) {
          head.append("; filename=\"").append(part.fileName).append("\"\r\nContent-Type: application/octet-stream");
        }
        head.append("\r\n\r\n");
        body.write(head.toString().getBytes(StandardCharsets.UTF_8));
        if (part.value != null) {
          body.write(part.value.getBytes(StandardCharsets.UTF_8));
        } else if (part.path != null) {
          try (InputStream in = new FileInputStream(part.path)) {
            in.transferTo(body);
          }
        } else {
          part.stream.transferTo(body);
        }
        body.write("\r\n".getBytes(StandardCharsets.UTF_8));
      }
      body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new ServiceException(null, "Unable to read the form's file: " + StringUtils.getMessage(e), e);
    }
    request.setContentType("multipart/form-data; boundary=" + boundary);
    request.setContent(body.toByteArray());
  }

  /**
   * One part of the form: a value with its field name, or a file with its field and file name.
   */
  public static class Part {
    private String name;
    private String fileName;
    private String value;
    private String path;
    private InputStream stream;

    public void setName(String name) {
      this.name = name;
    }

    public void setFile(String name, String fileName) {
      this.name = name;
      this.fileName = fileName;
    }
  }
}
