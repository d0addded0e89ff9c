package CalroVia;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Sends the request of an exchange over HTTP(S) and returns the response body, whatever
 * the status; the status, headers and cookies go into the exchange.
 */
public class HttpFetcher
{
  private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

  public String fetch(CookieResponse exchange) throws ServiceException
  {
    HttpRequest request = exchange.getRequest();
    try
    {
      java.net.http.HttpRequest.Builder builder = java.net.http.HttpRequest.newBuilder(URI.create(request.getUrl()));
      for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
        builder.header(header.getKey(), header.getValue());
      }
      if (!"none".equalsIgnoreCase(request.getAuthorizationMode()) && !StringUtils.isNullOrEmpty(request.getAuthorization())) {
        builder.header("Authorization", request.getAuthorization());
      }
      if (!request.getCookies().isEmpty())
      {
        StringBuilder cookie = new StringBuilder();
        for (Map.Entry<String, String> c : request.getCookies().entrySet()) {
          cookie.append(cookie.length() == 0 ? "" : "; ").append(c.getKey()).append('=').append(c.getValue());
        }
        builder.header("Cookie", cookie.toString());
      }
      if (request.getContent() != null)
      {
        builder.header("Content-Type", request.getContentType());
        builder.method(request.getMethod(), java.net.http.HttpRequest.BodyPublishers.ofByteArray(request.getContent()));
      }
      else if (request.getBody() != null)
      {
        builder.header("Content-Type", StringUtils.isNullOrEmpty(request.getContentType()) ? "application/json" : request.getContentType());
        builder.method(request.getMethod(), java.net.http.HttpRequest.BodyPublishers.ofString(request.getBody(), StandardCharsets.UTF_8));
      }
      else
      {
        builder.method(request.getMethod(), java.net.http.HttpRequest.BodyPublishers.noBody());
      }
      HttpResponse<byte[]> response = CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofByteArray());
      exchange.setContent(response.body());
      exchange.setStatusCode(response.statusCode());
      for (Map.Entry<String, List<String>> header : response.headers().map().entrySet()) {
        for (String value : header.getValue()) {
          exchange.addHeader(header.getKey(), value);
        }
      }
      return new String(response.body(), StandardCharsets.UTF_8);
    }
    catch (IOException | IllegalArgumentException e)
    {
      throw new ServiceException(null, "HTTP request to " + request.getUrl() + " failed: " + StringUtils.getMessage(e), e);
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
      throw new ServiceException(null, "HTTP request to " + request.getUrl() + " was interrupted.", e);
    }
  }
}
