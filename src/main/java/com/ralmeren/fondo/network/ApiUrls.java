/*
 * Builds absolute server URLs for API calls and image downloads from a configurable base plus
 * fixed endpoint paths, through a lazily created singleton.
 */
package com.ralmeren.fondo.network;

import java.util.Locale;

public final class ApiUrls {

    private static ApiUrls instance;
    /**
     * Every format call uses this pinned English locale instead of the device default.
     */
    private static final Locale locale = new Locale("en");

    public static ApiUrls getInstance() {
        if (instance == null) {
            instance = new ApiUrls();
        }

        return instance;
    }

    private ApiUrls() {}

    /**
     * Both bases come from the fondo.server system property, read once when the enum initialises,
     * with a built-in default; HOST appends the API path to that base.
     */
    private enum Host {
        /*Server IMAGES */
        SERVER(System.getProperty("fondo.server", "http://www.wallpaper-server.example")),
        /* API HOST*/
        HOST(System.getProperty("fondo.server", "http://www.wallpaper-server.example") + "/app/web/index.php/theapp/");

        String baseUrl;

        Host(String baseUrl) {
            this.baseUrl = baseUrl;
        }

    }

    private enum Endpoint {

        EXPLORE("get_all_wallpapersbydate"),
        POPULAR("get_all_wallpapersbyset_count"),
        /**
         * Paths containing %s take one argument, filled in by String.format.
         */
        CATEGORY_ID("get_wallpaper_by_category?categoryID=%s"),
        UPDATE_DOWNLOAD_COUNT("set_download?wallpaper_id=%s"),
        GET_ALL_CATEGORIES("get_all_categories?premium="),
        FAQS("get_faqs");

        String path;

        Endpoint(String path) {
            this.path = path;
        }

    }

    public String getCategoryUrl(final int id) {
        // Example: id 7 yields the HOST base followed by get_wallpaper_by_category?categoryID=7.
        final String path  = String.format(locale, Endpoint.CATEGORY_ID.path, String.valueOf(id));
        return String.format(locale, "%s%s", getHostUrl(), path);
    }

    public String getUpdateDownloadUrl(final String wallpaperId) {
        final String path = String.format(locale, Endpoint.UPDATE_DOWNLOAD_COUNT.path, wallpaperId);
        return String.format(locale, "%s%s", getHostUrl(), path);
    }

    public String getAllCategoriesUrl(boolean isPremium) {
        // The flag becomes a trailing 1 or 0 after premium=.
        return String.format(locale, "%s%s%s", getHostUrl(), Endpoint.GET_ALL_CATEGORIES.path, isPremium ? 1 : 0);
    }

    public String getHostUrl() {
        return String.format(locale, "%s", Host.HOST.baseUrl);
    }

    /**
     * Base for image files; DownloadTask prefixes it to relative image paths.
     */
    public String getServerUrl() {
        return String.format(locale, "%s", Host.SERVER.baseUrl);
    }

    public String getPopularUrl() {
        return String.format(locale, "%s%s", getHostUrl(), Endpoint.POPULAR.path);
    }

    public String getExploreUrl() {
        return String.format(locale, "%s%s", getHostUrl(), Endpoint.EXPLORE.path);
    }

    public String getFaqsUrl() {
        return String.format(locale, "%s%s", getHostUrl(), Endpoint.FAQS.path);
    }

}
