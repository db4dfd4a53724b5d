package t3.dataman.gui.banner;

/**
 * What a banner is about; BannerPanel keeps one banner per key and remembers "don't show again"
 * per key.
 */
public enum BannerKey {
    /**
     * One constant per kind of banner. Each new banner needs its own key.
     */
    CRITICAL_MEMORY_USAGE
}
