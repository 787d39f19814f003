package ro.sync.basic.util;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's URL utilities, which can't be had: only the members the plug-in calls.
 */
public class URLUtil {

  /**
   * @return For a file: URL the URL of the canonical file, else the normalized URL.
   */
  public static URL getCanonicalURL(URL url) throws IOException, URISyntaxException {
    File file = getCanonicalFileFromFileUrl(url);
    return file != null ? file.toURI().toURL() : url.toURI().normalize().toURL();
  }

  /**
   * @return The text with its URL percent-encoding undone, null for null.
   */
  public static String uncorrect(String text) {
    return text == null ? null
        : URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
  }

  /**
   * @return The last segment of the URL's path, null when there is none.
   */
  public static String extractFileName(URL url) {
    String path = url.getPath();
    String name = path.substring(path.lastIndexOf('/') + 1);
    return name.isEmpty() ? null : name;
  }

  /**
   * @return The name without its last extension.
   */
  public static String removeExtension(String name) {
    int dot = name.lastIndexOf('.');
    return dot > 0 ? name.substring(0, dot) : name;
  }

  /**
   * @return The canonical file of a file: URL, null for any other protocol.
   */
  public static File getCanonicalFileFromFileUrl(URL url) throws IOException {
    return "file".equals(url.getProtocol())
        ? new File(uncorrect(url.getPath())).getCanonicalFile() : null;
  }

  /**
   * @return The extension of the URL's last path segment, without the dot; "" when it has none.
   */
  public static String getExtension(String url) {
    String name = url.replaceAll("[?#].*", "");
    name = name.substring(name.lastIndexOf('/') + 1);
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot + 1);
  }

  /**
   * @return Whether the URL is a file: URL of an existing file.
   */
  public static boolean existsLocalFile(String url) throws IOException {
    File file = getCanonicalFileFromFileUrl(convertToURL(url));
    return file != null && file.isFile();
  }

  public static URL convertToURL(String url) throws IOException {
    return new URL(url);
  }
}
