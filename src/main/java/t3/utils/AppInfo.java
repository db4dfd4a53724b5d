package t3.utils;

/** Facts about the program itself. */
public final class AppInfo {

    private AppInfo() {
    }

    public static String getProductName() {
        // A constant, so every caller shows the same product name.
        return "Data Manager";
    }
}
