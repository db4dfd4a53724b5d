package t3.utils;

/** Web pages the program opens in the system browser. */
public enum Links {
    /**
     * Each constant keeps one fixed address, returned unchanged by getUrl; the string constant
     * below has no getUrl.
     */
    HELP_LINK("https://vendor.example/help"),
    UPGRADE_ULTIMATE("https://vendor.example/upgrade-ultimate"),
    UPGRADE_ULTIMATE_SPECIAL("https://vendor.example/upgrade-ultimate-special");

    /** Written straight into link markup. */
    public static final String UUID_BEST_PRACTICES_URL = "https://articles.example/uuid-best-practices";

    private final String url;

    Links(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
