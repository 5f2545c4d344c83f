package com.lordavia.electrodrumpad;

/**
 * Names of the app's SharedPreferences files and the keys that several classes share.
 */
public final class PrefKeys {
    /**
     * The app's main preferences file.
     */
    public static final String DEFAULT_PREF_NAME = "electrodrumpad_prefs";
    /**
     * Preferences file of the light kits, with the selected kit's id and name.
     */
    public static final String LIGHTS_DATA_PREF = "lights_data";
    public static final String LIGHTS_DEFAULT_PREF = "KEY_LIGHTS_DEFAULT";
    public static final String LIGHTS_DEFAULT_NAME_PREF = "KEY_LIGHTS_DEFAULT_NAME";
    /**
     * Rating keys; callers append the version code.
     */
    public static final String IS_COMMENTED_KEY = "KEY_IS_COMMENTED_";
    public static final String REMAIN_LAST_SHOW_COMMENT_TIME_KEY = "KEY_REMAIN_LAST_SHOW_COMMENT_TIME_";
    /**
     * Paging and refresh keys of the sound packet lists; some callers append a category suffix.
     */
    public static final String KEY_LOCAL_TOTAL_SIZE = "KEY_LOCAL_TOTAL_SIZE";
    public static final String KEY_LAST_REFRESH_TIME = "KEY_LAST_REFRESH_TIME";
    public static final String KEY_LOCAL_TOTAL_SIZE_COLLECT = "KEY_LOCAL_TOTAL_SIZE_COLLECT";
    public static final String KEY_LAST_REFRESH_TIME_COLLECT = "KEY_LAST_REFRESH_TIME_COLLECT";
    public static final String REMOTE_GET_SOUND_TOTAL_SIZE_KEY = "KEY_REMOTE_GET_SOUND_TOTAL_SIZE";
    public static final String REFRESH_SOUND_TIME_KEY = "KEY_REFRESH_SOUND_TIME";
    public static final String REFRESH_SOUND_TIME_COLLECT_KEY = "KEY_REFRESH_SOUND_TIME_COLLECT";
    public static final String REMOTE_GET_SOUND_TOTAL_SIZE_COLLECT_KEY = "KEY_REMOTE_GET_SOUND_TOTAL_SIZE_COLLECT";

    private PrefKeys() {
    }
}
