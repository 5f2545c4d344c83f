package com.lordavia.electrodrumpad;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.lordavia.electrodrumpad.application.MyApp;

import java.io.File;

/**
 * The app's FileProvider (manifest authority "com.lordavia.electrodrumpad.minions.fileProvider",
 * paths in res/xml/file_provider_paths.xml). Its statics give content:// Uris of the app's files
 * for the camera and for sharing.
 */
public class GenericFileProvider extends FileProvider {
    private static String authority = "com.lordavia.electrodrumpad.minions.fileProvider";

    /**
     * Sets the authority used for the app's shared Uris.
     */
    public static void setAuthority(String newAuthority) {
        authority = newAuthority;
    }

    /**
     * A content:// Uri of the file under the given provider authority.
     */
    public static Uri getFileUri(File file, String providerAuthority) {
        return FileProvider.getUriForFile(MyApp.getContext(), providerAuthority, file);
    }
}
