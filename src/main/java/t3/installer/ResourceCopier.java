/*
 * Copies a classpath resource into a directory under a chosen file name, creating the directory
 * and overwriting any earlier copy. Lookup tries several spellings of the resource name. For each
 * spelling it tries the class loader of McpBundleInstaller and then that class's absolute lookup,
 * and returns the first stream found.
 */
package t3.installer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility to extract classpath resources to a target directory.
 */
public final class ResourceCopier {
    private ResourceCopier() {
    }

    static void copyResource(Path destDir, String resourcePath, String destFileName) throws IOException {
        try {
            Files.createDirectories(destDir);
        } catch (IOException e) {
            throw new IOException("Failed to create destination directory " + destDir + ": " + e.getMessage(), e);
        }

        // A null stream covers both a null path and a name that matched nothing, and becomes an
        // IOException.
        InputStream in = openResource(resourcePath);
        if (in == null) {
            throw new IOException("Resource not found in classpath: " + resourcePath);
        }

        Path target = destDir.resolve(destFileName);
        // Wrapping the stream in try-with-resources closes it even when the copy fails.
        try (InputStream source = in) {
            Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IOException("Failed to copy resource " + resourcePath + " -> " + target + ": " + e.getMessage(), e);
        }
    }

    private static InputStream openResource(String resourcePath) {
        if (resourcePath == null) {
            return null;
        }

        // Candidates for "/mongomcp/x.tar.gz" are mongomcp/x.tar.gz, t3/mongomcp/x.tar.gz and
        // x.tar.gz; for "t3/install/install_offline.sh" the t3/ form is skipped, leaving the path
        // and install_offline.sh.
        String path = resourcePath.startsWith("/") ? resourcePath.substring(1) : resourcePath;
        List<String> candidates = new ArrayList<>();
        candidates.add(path);
        if (!path.startsWith("t3/")) {
            candidates.add("t3/" + path);
        }

        int slash = path.lastIndexOf('/');
        String simpleName = slash >= 0 ? path.substring(slash + 1) : path;
        candidates.add(simpleName);

        for (String candidate : candidates) {
            InputStream in = openClasspathResource(candidate);
            if (in != null) {
                return in;
            }
        }

        return null;
    }

    private static InputStream openClasspathResource(String name) {
        InputStream in = McpBundleInstaller.class.getClassLoader().getResourceAsStream(name);
        if (in != null) {
            return in;
        }

        return McpBundleInstaller.class.getResourceAsStream("/" + name);
    }
}
