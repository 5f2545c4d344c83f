package com.lordavia.electrodrumpad;

/**
 * App-level settings that the list adapters share.
 */
public final class AppConfig {
    /**
     * Host of the sound packet icons, the same one SoundPacketDialog loads them from.
     */
    public static final String ICON_CDN_URL = "https://cdn.example";

    private AppConfig() {
    }

    /**
     * Full URL of a sound packet icon for the list thumbnails. Callers keep asset URLs
     * ("file:///android_asset/...") as they are and call this only for server paths.
     */
    public static String buildThumbnailUrl(String iconUrl) {
        return ICON_CDN_URL + iconUrl;
    }
}
