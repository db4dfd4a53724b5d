/*
 * Loads a classpath resource as a UTF-8 string; the server's handlers use it for the success and
 * failure pages.
 */
package t3.common.oidc.server;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ResourceReader {

  public static String readResource(String resourcePath) throws IOException {
    // The thread's context class loader is tried first, with the class's own loader as the
    // fallback when the thread has none.
    ClassLoader classloader = Thread.currentThread().getContextClassLoader();

    if (classloader == null) classloader = ResourceReader.class.getClassLoader();

    try (InputStream inputStream = classloader.getResourceAsStream(resourcePath)) {
      // A missing resource surfaces as a FileNotFoundException naming the path rather than as a
      // null result.
      if (inputStream == null) {
        throw new FileNotFoundException(resourcePath);
      }

      return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
