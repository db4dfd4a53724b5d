/*
 * Reports the operating system and processor from system properties that are read once when the
 * class loads and lower-cased, so each check is a plain string test.
 */
package t3.utils;

import java.util.Locale;

/** The operating system and processor the program runs on. */
public final class Platform {

    /**
     * A missing property reads as empty, which makes every check false.
     */
    private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    private static final String ARCH = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);

    private Platform() {
    }

    public static boolean isWindows() {
        return OS.startsWith("windows");
    }

    public static boolean isMac() {
        return OS.startsWith("mac") || OS.startsWith("darwin");
    }

    public static boolean isLinux() {
        return OS.startsWith("linux");
    }

    public static boolean isAarch64() {
        // Accepts both names used for 64-bit ARM.
        return ARCH.equals("aarch64") || ARCH.equals("arm64");
    }
}
