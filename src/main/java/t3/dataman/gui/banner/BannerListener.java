package t3.dataman.gui.banner;

import java.util.function.Consumer;

/**
 * Where banners are shown (the main window's BannerPanel).
 */
public interface BannerListener {

    void addBanner(BannerMessage banner);

    /**
     * Takes down every banner with this key.
     */
    void removeBanners(BannerKey key);

    boolean hasBanner(BannerKey key);

    void addListener(Consumer listener);

    void removeListener(Consumer listener);

    void refresh();
}
