package t3.utils.file.path;

import java.nio.file.Path;

/**
 * Paths derived from other paths.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /** Where the output of running the given script file goes: beside it, named after it plus ".txt". */
    public static Path toOutputPath(Path input) {
        // The whole file name is kept, extension included: /work/query.js gives
        // /work/query.js.txt.
        return input.resolveSibling(input.getFileName() + ".txt");
    }
}
