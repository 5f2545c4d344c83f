package com.lordavia.minionscore.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.lordavia.minionscore.utils.entity.Audio;
import com.lordavia.minionscore.utils.entity.Video;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * File and media helpers of the core library: the app's folders, copying and deleting files,
 * saving objects, and the recordings kept in the shared media collections.
 * <p>
 * Folders: the "context" folders sit in the internal files folder, the "app" and "storage"
 * folders in the app's external files folder (internal files when there is no external storage),
 * the cache folders in the internal cache folder.
 * <p>
 * Recordings, images and their Uris: where the device has a media provider, files are inserted
 * into MediaStore (Music, Movies or Pictures, sub folder {@code folder}) and read back from it.
 * Where there is none (a bare host), the same public folders are used directly and the Uris are
 * file Uris.
 */
public final class FileUtils {
    /**
     * Base folder, inside the app's external files folder, of the light folders.
     */
    public static final String BASE_DIR = "base";

    private static final String TAG = "FileUtils";
    private static final int BUFFER_SIZE = 8192;

    private static final String[] AUDIO_EXTENSIONS = {"mp3", "wav", "m4a", "aac", "ogg", "flac", "amr"};
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "mkv", "webm", "mov"};

    private FileUtils() {
    }

    private static Context appContext() {
        return AppManager.getInstance().getContext();
    }

    // ---------------------------------------------------------------------------------------
    // Folders
    // ---------------------------------------------------------------------------------------

    private static File ensureDir(File dir) {
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File externalFilesRoot(Context context) {
        File root = null;
        try {
            root = context.getExternalFilesDir(null);
        } catch (Exception e) {
            Logger.warn(TAG, "getExternalFilesDir error.", e);
        }
        return root != null ? root : context.getFilesDir();
    }

    /**
     * Folder {@code name} in the internal files folder, created if missing.
     */
    public static File getContextDir(Context context, String name) {
        return ensureDir(new File(context.getFilesDir(), name));
    }

    /**
     * Folder {@code name} in the app's external files folder, created if missing.
     */
    public static File getAppDir(String name) {
        return ensureDir(new File(externalFilesRoot(appContext()), name));
    }

    /**
     * Same as {@link #getAppDir(String)}.
     */
    public static File getDir(String name) {
        return getAppDir(name);
    }

    /**
     * Same as {@link #getAppDir(String)}.
     */
    public static File getDirectory(String name) {
        return getAppDir(name);
    }

    /**
     * Folder {@code baseDir/name} in the app's external files folder, created if missing.
     */
    public static File resolveDir(Context context, String baseDir, String name) {
        return ensureDir(new File(new File(externalFilesRoot(context), baseDir), name));
    }

    /**
     * Working folder {@code name} of the audio engine in the app's external files folder, created
     * if missing.
     */
    public static File getStorageDir(Context context, String name) {
        return ensureDir(new File(externalFilesRoot(context), name));
    }

    /**
     * Folder {@code name} in the internal cache folder, created if missing.
     */
    public static File getCacheDir(Context context, String name) {
        return ensureDir(new File(context.getCacheDir(), name));
    }

    /**
     * Absolute path of {@link #getCacheDir(Context, String)}.
     */
    public static String getCacheDirPath(String name) {
        return getCacheDir(appContext(), name).getAbsolutePath();
    }

    /**
     * Download folder of the app (its external files "Download" folder), created if missing.
     */
    public static File getDownloadDir() {
        Context context = appContext();
        File dir = null;
        try {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        } catch (Exception e) {
            Logger.warn(TAG, "getDownloadDir error.", e);
        }
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        return ensureDir(dir);
    }

    /**
     * The old shared folder {@code name} on the external storage, where earlier versions kept their
     * files. Only the path is built; nothing is created.
     */
    public static File getSharedFolder(Context context, String name) {
        return new File(Environment.getExternalStorageDirectory(), "examplestudio" + File.separator + name);
    }

    // ---------------------------------------------------------------------------------------
    // Files
    // ---------------------------------------------------------------------------------------

    /**
     * Deletes a file, or a folder with everything in it. A null or missing file is a no-op.
     *
     * @return true when nothing is left at that path
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Deletes the file or folder at {@code path}; an empty path is a no-op.
     */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        return delete(new File(path));
    }

    /**
     * Deletes a media item (content Uri) or a file (file Uri).
     *
     * @return true when an item was removed
     */
    public static boolean delete(Uri uri, Context context) {
        if (uri == null) {
            return false;
        }
        try {
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                File file = new File(uri.getPath());
                return file.exists() && file.delete();
            }
            return context.getContentResolver().delete(uri, null, null) > 0;
        } catch (Exception e) {
            Logger.warn(TAG, "delete uri error: " + uri, e);
            return false;
        }
    }

    /**
     * Size in bytes of a file, or of everything in a folder.
     */
    public static long getDirSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    /**
     * Same as {@link #getDirSize(File)}.
     */
    public static long getFileSize(File file) {
        return getDirSize(file);
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    public static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger.warn(TAG, "close error.", e);
            }
        }
    }

    private static boolean copyStreamToFile(InputStream in, File dest) {
        if (in == null) {
            return false;
        }
        OutputStream out = null;
        try {
            File parent = dest.getParentFile();
            if (parent != null) {
                ensureDir(parent);
            }
            out = new FileOutputStream(dest);
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            Logger.warn(TAG, "copy to " + dest + " error.", e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Copies the file at {@code srcPath} to {@code destPath}, replacing it; missing parent folders
     * are created.
     *
     * @return true on success
     */
    public static boolean copyFile(String srcPath, String destPath) {
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(destPath)) {
            return false;
        }
        try {
            return copyStreamToFile(new FileInputStream(srcPath), new File(destPath));
        } catch (IOException e) {
            Logger.warn(TAG, "copyFile " + srcPath + " error.", e);
            return false;
        }
    }

    /**
     * Copies the content behind {@code uri} (content, file or resource Uri) to {@code dest}.
     *
     * @return true on success
     */
    public static boolean copyUriToFile(Uri uri, File dest) {
        if (uri == null || dest == null) {
            return false;
        }
        try {
            return copyStreamToFile(appContext().getContentResolver().openInputStream(uri), dest);
        } catch (Exception e) {
            Logger.warn(TAG, "copyUriToFile " + uri + " error.", e);
            return false;
        }
    }

    /**
     * Copies the content behind {@code uri} to the file at {@code destPath}.
     */
    public static boolean copyUri(Uri uri, String destPath) {
        if (TextUtils.isEmpty(destPath)) {
            return false;
        }
        return copyUriToFile(uri, new File(destPath));
    }

    /**
     * Copies a file, or a folder with everything in it, into {@code dest}; files already there
     * are replaced, others are kept.
     *
     * @return true when everything was copied
     */
    public static boolean copy(File src, File dest) {
        if (src == null || dest == null || !src.exists()) {
            return false;
        }
        if (src.isFile()) {
            return copyFile(src.getAbsolutePath(), dest.getAbsolutePath());
        }
        ensureDir(dest);
        boolean ok = true;
        File[] children = src.listFiles();
        if (children != null) {
            for (File child : children) {
                ok &= copy(child, new File(dest, child.getName()));
            }
        }
        return ok;
    }

    // ---------------------------------------------------------------------------------------
    // Saved objects (Java serialization)
    // ---------------------------------------------------------------------------------------

    /**
     * Reads an object written by {@link #writeObject(Object, String)}.
     *
     * @return the object, or null when the file is missing or unreadable
     */
    public static Object readObject(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        ObjectInputStream in = null;
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(path);
            in = new ObjectInputStream(fileIn);
            return in.readObject();
        } catch (Exception e) {
            Logger.warn(TAG, "readObject " + path + " error.", e);
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(fileIn);
        }
    }

    /**
     * Writes a Serializable object to the file at {@code path}, replacing it.
     *
     * @return true on success
     */
    public static boolean writeObject(Object object, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        ObjectOutputStream out = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null) {
                ensureDir(parent);
            }
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(object);
            out.flush();
            return true;
        } catch (Exception e) {
            Logger.warn(TAG, "writeObject " + path + " error.", e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Same as {@link #writeObject(Object, String)}.
     */
    public static boolean saveObject(Object object, String path) {
        return writeObject(object, path);
    }

    // ---------------------------------------------------------------------------------------
    // Uri information
    // ---------------------------------------------------------------------------------------

    /**
     * Name, path, size and type of a picked file.
     */
    public static class FileInfo {
        private String fileName;
        private String path;
        private long size;
        private String mimeType;

        public String getFileName() {
            return fileName;
        }

        /**
         * The file path where the provider tells it, else the file name.
         */
        public String getPath() {
            return path;
        }

        public long getSize() {
            return size;
        }

        public String getMimeType() {
            return mimeType;
        }
    }

    /**
     * Reads the name, path, size and type of the file behind {@code uri}. Unknown values stay
     * null (0 for the size).
     */
    public static FileInfo getFileInfo(Uri uri, Context context) {
        FileInfo info = new FileInfo();
        if (uri == null) {
            return info;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            File file = new File(uri.getPath());
            info.fileName = file.getName();
            info.path = file.getAbsolutePath();
            info.size = file.length();
            return info;
        }
        ContentResolver resolver = context.getContentResolver();
        info.mimeType = resolver.getType(uri);
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (nameIndex >= 0) info.fileName = cursor.getString(nameIndex);
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) info.size = cursor.getLong(sizeIndex);
                if (dataIndex >= 0) info.path = cursor.getString(dataIndex);
            }
        } catch (Exception e) {
            Logger.warn(TAG, "getFileInfo " + uri + " error.", e);
        } finally {
            if (cursor != null) cursor.close();
        }
        if (info.fileName == null) {
            info.fileName = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(info.path)) {
            info.path = info.fileName;
        }
        return info;
    }

    /**
     * Same as {@link #getFileInfo(Uri, Context)}.
     */
    public static FileInfo queryFileInfo(Uri uri, Context context) {
        return getFileInfo(uri, context);
    }

    // ---------------------------------------------------------------------------------------
    // Shared media (recordings and images)
    // ---------------------------------------------------------------------------------------

    /**
     * True where the device has a media provider; false on a bare host, where the public folders
     * are used directly.
     */
    private static boolean hasMediaProvider(Context context) {
        try {
            return context.getPackageManager().resolveContentProvider(MediaStore.AUTHORITY, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static File publicDir(String type, String folder) {
        File root = Environment.getExternalStoragePublicDirectory(type);
        if (root == null) {
            // No shared storage: the app's own external files folder of that type.
            root = new File(externalFilesRoot(appContext()), type);
        }
        return new File(root, folder);
    }

    private static String relativePath(String type, String folder) {
        return type + File.separator + folder + File.separator;
    }

    private static String mimeType(String name, String fallback) {
        String ext = extension(name);
        if (ext.equals("mp3")) return "audio/mpeg";
        if (ext.equals("wav")) return "audio/x-wav";
        if (ext.equals("m4a") || ext.equals("aac")) return "audio/mp4";
        if (ext.equals("mp4")) return "video/mp4";
        if (ext.equals("3gp")) return "video/3gpp";
        if (ext.equals("jpg") || ext.equals("jpeg")) return "image/jpeg";
        if (ext.equals("png")) return "image/png";
        return fallback;
    }

    private static String extension(String name) {
        if (name == null || name.lastIndexOf('.') < 0) return "";
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
    }

    private static String stripExtension(String name) {
        if (name == null || name.lastIndexOf('.') < 0) return name;
        return name.substring(0, name.lastIndexOf('.'));
    }

    /**
     * Moves {@code file} into the shared collection {@code collection} (public folder
     * {@code type}/{@code folder}). The source file is deleted after a successful copy.
     *
     * @return the item's Uri, or null on failure
     */
    private static Uri insertMedia(Context context, File file, Uri collection, String type, String folder,
                                   String album, String fallbackMime) {
        if (file == null || !file.isFile()) {
            return null;
        }
        String name = file.getName();
        Uri uri;
        if (hasMediaProvider(context)) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.TITLE, stripExtension(name));
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType(name, fallbackMime));
            if (album != null && !MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(collection)) {
                values.put(MediaStore.Audio.AudioColumns.ALBUM, album);
            }
            File legacyTarget = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath(type, folder));
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            } else {
                legacyTarget = new File(ensureDir(publicDir(type, folder)), name);
                if (!legacyTarget.getAbsolutePath().equals(file.getAbsolutePath())
                        && !copyFile(file.getAbsolutePath(), legacyTarget.getAbsolutePath())) {
                    return null;
                }
                values.put(MediaStore.MediaColumns.DATA, legacyTarget.getAbsolutePath());
                values.put(MediaStore.MediaColumns.SIZE, legacyTarget.length());
            }
            uri = resolver.insert(collection, values);
            if (uri == null) {
                return null;
            }
            if (legacyTarget != null && legacyTarget.getAbsolutePath().equals(file.getAbsolutePath())) {
                return uri;
            }
            if (legacyTarget == null) {
                OutputStream out = null;
                try {
                    out = resolver.openOutputStream(uri);
                    if (out == null) throw new IOException("no output stream for " + uri);
                    InputStream in = new FileInputStream(file);
                    try {
                        copyStream(in, out);
                    } finally {
                        closeQuietly(in);
                    }
                } catch (Exception e) {
                    Logger.warn(TAG, "insertMedia write error.", e);
                    closeQuietly(out);
                    resolver.delete(uri, null, null);
                    return null;
                }
                closeQuietly(out);
                ContentValues done = new ContentValues();
                done.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(uri, done, null, null);
            }
        } else {
            File target = new File(ensureDir(publicDir(type, folder)), name);
            if (!target.getAbsolutePath().equals(file.getAbsolutePath())
                    && !copyFile(file.getAbsolutePath(), target.getAbsolutePath())) {
                return null;
            }
            uri = Uri.fromFile(target);
            if (target.getAbsolutePath().equals(file.getAbsolutePath())) {
                return uri;
            }
        }
        file.delete();
        return uri;
    }

    /**
     * Moves a recorded audio file into the shared music collection (Music/{@code folder}), with
     * {@code appName} as its album.
     *
     * @return the item's Uri, or null on failure
     */
    public static Uri getShareFileUri(File file, Context context, String appName, String folder) {
        return insertMedia(context, file, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                Environment.DIRECTORY_MUSIC, folder, appName, "audio/*");
    }

    /**
     * Moves a recorded video file into the shared video collection (Movies/{@code folder}), with
     * {@code appName} as its album.
     *
     * @return the item's Uri, or null on failure
     */
    public static Uri getShareContentUri(File file, Context context, String appName, String folder) {
        return insertMedia(context, file, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                Environment.DIRECTORY_MOVIES, folder, appName, "video/*");
    }

    /**
     * Saves {@code bitmap} as a JPEG named {@code fileName} into the shared pictures collection
     * (Pictures/{@code folder}).
     *
     * @return the image's Uri, or null on failure
     */
    public static Uri saveBitmapToGallery(Bitmap bitmap, String fileName, Context context, String folder) {
        if (bitmap == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        File temp = new File(getCacheDir(context, "gallery_temp"), fileName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(temp);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            Logger.warn(TAG, "saveBitmapToGallery error.", e);
            return null;
        } finally {
            closeQuietly(out);
        }
        Uri uri = insertMedia(context, temp, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                Environment.DIRECTORY_PICTURES, folder, null, "image/jpeg");
        temp.delete();
        return uri;
    }

    /**
     * Same as {@link #saveBitmapToGallery(Bitmap, String, Context, String)}.
     */
    public static Uri getShareBitmapUri(Bitmap bitmap, String fileName, Context context, String folder) {
        return saveBitmapToGallery(bitmap, fileName, context, folder);
    }

    /**
     * Changes a media item's columns (for a rename: DISPLAY_NAME and TITLE). For a file Uri the
     * file is renamed to the new DISPLAY_NAME.
     *
     * @return true on success
     */
    public static boolean updateMedia(Context context, Uri uri, ContentValues values) {
        if (uri == null || values == null) {
            return false;
        }
        try {
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                String newName = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
                if (TextUtils.isEmpty(newName)) return false;
                File file = new File(uri.getPath());
                return file.renameTo(new File(file.getParentFile(), newName));
            }
            return context.getContentResolver().update(uri, values, null, null) > 0;
        } catch (Exception e) {
            Logger.warn(TAG, "updateMedia " + uri + " error.", e);
            return false;
        }
    }

    /**
     * Same as {@link #updateMedia(Context, Uri, ContentValues)}.
     */
    public static boolean updateMediaValues(Context context, Uri uri, ContentValues values) {
        return updateMedia(context, uri, values);
    }

    // ---------------------------------------------------------------------------------------
    // Listing recordings
    // ---------------------------------------------------------------------------------------

    private static String orderOrDefault(String sortOrder) {
        return TextUtils.isEmpty(sortOrder) ? MediaStore.MediaColumns.DATE_ADDED + " DESC" : sortOrder;
    }

    private static Cursor queryFolder(Context context, Uri collection, String type, String folder,
                                      String sortOrder) {
        String selection;
        String[] args;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            selection = MediaStore.MediaColumns.RELATIVE_PATH + "=?";
            args = new String[]{relativePath(type, folder)};
        } else {
            selection = MediaStore.MediaColumns.DATA + " LIKE ?";
            args = new String[]{publicDir(type, folder).getAbsolutePath() + File.separator + "%"};
        }
        return context.getContentResolver().query(collection, null, selection, args, orderOrDefault(sortOrder));
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 && !cursor.isNull(index) ? cursor.getLong(index) : 0;
    }

    /**
     * Files of a public folder with one of the extensions, newest first.
     */
    private static List<File> listFolder(String type, String folder, final String[] extensions) {
        File[] files = publicDir(type, folder).listFiles();
        List<File> result = new ArrayList<>();
        if (files == null) {
            return result;
        }
        List<String> accepted = Arrays.asList(extensions);
        for (File file : files) {
            if (file.isFile() && accepted.contains(extension(file.getName()))) {
                result.add(file);
            }
        }
        Collections.sort(result, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return result;
    }

    private static long readDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static List<Audio> loadAudios(String folder, String sortOrder) {
        Context context = appContext();
        List<Audio> audios = new ArrayList<>();
        if (hasMediaProvider(context)) {
            Cursor cursor = null;
            try {
                cursor = queryFolder(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        Environment.DIRECTORY_MUSIC, folder, sortOrder);
                while (cursor != null && cursor.moveToNext()) {
                    Audio audio = new Audio();
                    long id = getLong(cursor, MediaStore.MediaColumns._ID);
                    audio.setUri(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
                    audio.setArtist(getString(cursor, MediaStore.MediaColumns.DISPLAY_NAME));
                    audio.setTitle(getString(cursor, MediaStore.MediaColumns.TITLE));
                    audio.setAlbum(getString(cursor, MediaStore.Audio.AudioColumns.ALBUM));
                    audio.setFilePath(getString(cursor, MediaStore.MediaColumns.DATA));
                    audio.setFolder(folder);
                    audio.setDuration(getLong(cursor, MediaStore.Audio.AudioColumns.DURATION));
                    audio.setSize(getLong(cursor, MediaStore.MediaColumns.SIZE));
                    audio.setDateAdded(getLong(cursor, MediaStore.MediaColumns.DATE_ADDED) * 1000);
                    audio.setLastModified(getLong(cursor, MediaStore.MediaColumns.DATE_MODIFIED) * 1000);
                    audio.setEnabled(true);
                    audios.add(audio);
                }
            } catch (Exception e) {
                Logger.warn(TAG, "listAudios error.", e);
            } finally {
                if (cursor != null) cursor.close();
            }
        } else {
            for (File file : listFolder(Environment.DIRECTORY_MUSIC, folder, AUDIO_EXTENSIONS)) {
                Audio audio = new Audio();
                audio.setUri(Uri.fromFile(file));
                audio.setArtist(file.getName());
                audio.setTitle(stripExtension(file.getName()));
                audio.setFilePath(file.getAbsolutePath());
                audio.setFolder(folder);
                audio.setDuration(readDuration(file));
                audio.setSize(file.length());
                audio.setDateAdded(file.lastModified());
                audio.setLastModified(file.lastModified());
                audio.setEnabled(true);
                audios.add(audio);
            }
        }
        return audios;
    }

    private static List<Video> loadVideos(String folder, String sortOrder) {
        Context context = appContext();
        List<Video> videos = new ArrayList<>();
        if (hasMediaProvider(context)) {
            Cursor cursor = null;
            try {
                cursor = queryFolder(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        Environment.DIRECTORY_MOVIES, folder, sortOrder);
                while (cursor != null && cursor.moveToNext()) {
                    Video video = new Video();
                    long id = getLong(cursor, MediaStore.MediaColumns._ID);
                    video.setUri(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
                    video.setTitle(getString(cursor, MediaStore.MediaColumns.DISPLAY_NAME));
                    String path = getString(cursor, MediaStore.MediaColumns.DATA);
                    video.setFilePath(path);
                    video.setAlbum(path);
                    video.setDuration(getLong(cursor, MediaStore.Video.VideoColumns.DURATION));
                    video.setSize(getLong(cursor, MediaStore.MediaColumns.SIZE));
                    video.setWidth((int) getLong(cursor, MediaStore.MediaColumns.WIDTH));
                    video.setDateAdded(getLong(cursor, MediaStore.MediaColumns.DATE_ADDED) * 1000);
                    videos.add(video);
                }
            } catch (Exception e) {
                Logger.warn(TAG, "listVideos error.", e);
            } finally {
                if (cursor != null) cursor.close();
            }
        } else {
            for (File file : listFolder(Environment.DIRECTORY_MOVIES, folder, VIDEO_EXTENSIONS)) {
                Video video = new Video();
                video.setUri(Uri.fromFile(file));
                video.setTitle(file.getName());
                video.setFilePath(file.getAbsolutePath());
                video.setAlbum(file.getAbsolutePath());
                video.setDuration(readDuration(file));
                video.setSize(file.length());
                video.setDateAdded(file.lastModified());
                videos.add(video);
            }
        }
        return videos;
    }

    /**
     * The recorded audios of Music/{@code folder}.
     *
     * @param sortOrder MediaStore order, or null for newest first
     */
    public static List<Audio> listAudios(String folder, String sortOrder) {
        return loadAudios(folder, sortOrder);
    }

    /**
     * Same as {@link #listAudios(String, String)}.
     */
    public static List<Audio> getAudios(String folder, String sortOrder) {
        return loadAudios(folder, sortOrder);
    }

    /**
     * Same as {@link #listAudios(String, String)}.
     */
    public static List<Audio> queryAudios(String folder, String sortOrder) {
        return loadAudios(folder, sortOrder);
    }

    /**
     * The recorded videos of Movies/{@code folder}.
     *
     * @param sortOrder MediaStore order, or null for newest first
     */
    public static List<Video> listVideos(String folder, String sortOrder) {
        return loadVideos(folder, sortOrder);
    }

    /**
     * Same as {@link #listVideos(String, String)}.
     */
    public static List<Video> getVideos(String folder, String sortOrder) {
        return loadVideos(folder, sortOrder);
    }

    /**
     * Same as {@link #listVideos(String, String)}.
     */
    public static List<Video> queryVideos(String folder, String sortOrder) {
        return loadVideos(folder, sortOrder);
    }
}
