/*
 * Builds the app's on-disk locations (music resource cache, light caches, temp folders, user info
 * and download folders) on top of FileUtils' app and context directories, creating folders on
 * request. Each packet folder depends on the packet's type: community and app packets each get a
 * per-id folder with a "Packet" subfolder in the music cache, while expanded app packets take
 * their folder from their stored URL. The share helpers pass a media-store folder name to
 * FileUtils; that name is cached in shared preferences on first read. A migration routine moves
 * the music cache from the context directory to the app directory and rewrites stored packet URLs
 * that pointed into the old location.
 */
package com.lordavia.electrodrumpad.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.lordavia.electrodrumpad.PrefKeys;
import com.lordavia.electrodrumpad.R;
import com.lordavia.electrodrumpad.application.MyApp;
import com.lordavia.electrodrumpad.db.SoundPacketDao;
import com.lordavia.electrodrumpad.engine.entity.SoundPacket;
import com.lordavia.electrodrumpad.entity.SoundPacketBase;
import com.lordavia.electrodrumpad.entity.SoundPacketBean;
import com.lordavia.electrodrumpad.entity.SoundPacketLeadBean;
import com.lordavia.minionscore.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CacheDirs {
    /**
     * 分享图片保存位置
     */
    public static final String SHARE_IMAGE_DIR = "ShareImage";
    /**
     * Locality URI 前缀
     */
    public static final String LOCALITY_URI_PREFIX = "locality:///";
    /**
     * 直接从assets中读取资源
     */
    public static final String ASSET_URI_PREFIX = "file:///android_asset/";
    /**
     * 直接从drawable中读取资源
     */
    public static final String DRAWABLE_URI_PREFIX = "file:///android_drawable/";
    /**
     * 图片临时目录
     */
    private static final String IMAGE_TEMP_DIR = "image_temp";
    /**
     * 上传临时目录
     */
    public static final String UPLOAD_TEMP_DIR = "uploadTemp";
    /**
     * 音乐资源缓存目录
     */
    public static final String MUSIC_RES_CACHE_DIR = "MusicResCache";
    /**
     * 灯光文件缓存目录
     */
    public static final String LIGHTS_CACHE_DIR = "LightsCache";
    /**
     * 百度Token存放目录
     */
    public static final String BAIDU_TOKEN_DIR = "BaiduToken";
    /**
     * 从百度下载的头像存放目录
     */
    public static final String BAIDU_DOWNLOAD_HEAD_DIR = "BaiduDownload_Head";
    /**
     * 从百度下载的示例包文件存放目录
     */
    public static final String BAIDU_DOWNLOAD_EXAMPLE_DIR = "BaiduDownload_Example";
    /**
     * 用户信息目录
     */
    public static final String USER_INFO_DIR = "UserInfo";
    /**
     * 用户缓存目录
     */
    public static final String USER_CACHE_DIR = "UserCache";
    /**
     * Folder in the context directory whose "temp" child is returned by getPacketEditTempPath.
     */
    private static final String PACKET_EDIT_TEMP_DIR = "packet_edit_temp";

    /**
     * Both light folder names are resolved under FileUtils.BASE_DIR through FileUtils.resolveDir.
     */
    private static final String ME_LIGHT_DIR = "me_light";
    private static final String DEFAULT_LIGHT_DIR = "default_light";

    /**
     * 应用上下文目录下的音乐资源子目录
     *
     * @param subDir
     * @param parentDir
     * @param create
     * @return
     */
    @Deprecated
    public static File getMusicResSubDirInContext(String subDir, String parentDir, boolean create) {
        // Uses the same two-level layout as getMusicResSubDir but is rooted in the context
        // directory; migrateMusicResCache later moves this location's contents to the app
        // directory.
        File f1 = FileUtils.getContextDir(MyApp.getContext(), MUSIC_RES_CACHE_DIR);
        File f2 = new File(f1, parentDir);
        // mkdir creates only one level, so it succeeds only if f1 already exists. The return value
        // is ignored.
        if (!f2.exists() || !f2.isDirectory()) {
            if (create) f2.mkdir();
        }
        File f3 = new File(f2, subDir);
        // With create false the path is returned unchecked, so callers must test whether it exists
        // before reading from it.
        if (!create) {
            return f3;
        }
        if (!f3.exists() || !f3.isDirectory()) {
            f3.mkdir();
        }
        return f3;
    }

    /**
     * 音乐资源缓存目录下的子目录
     *
     * @param subDir    音乐资源缓存目录下的二级目录名称：如 Packet
     * @param parentDir 以包的ID区分子文件夹
     * @param create
     * @return
     */
    public static File getMusicResSubDir(String subDir, String parentDir, boolean create) {
        // For example, subDir "Packet" and parentDir "app_42" give MusicResCache/app_42/Packet in
        // the app directory.
        File f1 = FileUtils.getAppDir(MUSIC_RES_CACHE_DIR);
        File f2 = new File(f1, parentDir);
        if (!f2.exists() || !f2.isDirectory()) {
            if (create) f2.mkdir();
        }
        File f3 = new File(f2, subDir);
        // No folder is created when create is false, even if the parent was missing.
        if (!create) {
            return f3;
        }
        if (!f3.exists() || !f3.isDirectory()) {
            f3.mkdir();
        }
        return f3;
    }

    public static String getMediaStorePath() {
        // The first call stores the app name under KEY_MEDIA_STORE_PATH. Later calls return that
        // stored value, even if the string resource would now resolve differently.
        SharedPreferences sharedPreferences = MyApp.getContext().getSharedPreferences(PrefKeys.DEFAULT_PREF_NAME, Context.MODE_PRIVATE);
        String file_name = sharedPreferences.getString("KEY_MEDIA_STORE_PATH", null);
        if (file_name == null) {
            file_name = MyApp.getContext().getResources().getString(R.string.app_name_common);
            sharedPreferences.edit().putString("KEY_MEDIA_STORE_PATH", file_name).apply();
        }
        return file_name;
    }

    /**
     * 百度服务示例包下载存放文件夹
     *
     * @return
     */
    public static File getBaiduExampleDir() {
        return FileUtils.getContextDir(MyApp.getContext(), BAIDU_DOWNLOAD_EXAMPLE_DIR);
    }

    /**
     * 百度服务头像下载存放文件夹
     *
     * @return
     */
    public static File getBaiduHeadDir() {
        return FileUtils.getContextDir(MyApp.getContext(), BAIDU_DOWNLOAD_HEAD_DIR);
    }

    /**
     * 百度服务Token目录
     * @return
     */
    public static File getBaiduTokenDir() {
        return FileUtils.getAppDir(CacheDirs.BAIDU_TOKEN_DIR);
    }

    /**
     * 图片临时目录，不存在则创建
     *
     * @return
     */
    public static File getImageTempDir() {
        // Always returns the "temp" child of the image temp folder, creating it with a
        // single-level mkdir if absent.
        File f1 = FileUtils.getContextDir(MyApp.getContext(), IMAGE_TEMP_DIR);
        File f2 = new File(f1, "temp");
        if (!f2.exists() || !f2.isDirectory()) {
            f2.mkdir();
        }
        return f2;
    }

    public static File getMeLightDir(Context context) {
        return FileUtils.resolveDir(context, FileUtils.BASE_DIR, ME_LIGHT_DIR);
    }

    public static File getDefaultLightDir(Context context) {
        return FileUtils.resolveDir(context, FileUtils.BASE_DIR, DEFAULT_LIGHT_DIR);
    }

    /**
     * Resolves exactly the same directory as getDefaultLightDir.
     */
    public static File getDefaultLightAssetDir(Context context) {
        return FileUtils.resolveDir(context, FileUtils.BASE_DIR, DEFAULT_LIGHT_DIR);
    }

    public static File getLightDir(long lightId, boolean create) {
        // For example, lightId 7 gives LightsCache/Lights/light_7 in the app directory.
        return getNamedLightDir("Lights", "light_" + lightId, create);
    }

    public static File getNamedLightDir(String pathName, String dirName, boolean create) {
        File f1 = FileUtils.getAppDir(LIGHTS_CACHE_DIR);
        File f2 = new File(f1, pathName);
        // Both levels are checked on every call, but they are created only when create is true.
        // The leaf path is returned either way.
        if (!f2.exists() || !f2.isDirectory()) {
            if (create) f2.mkdir();
        }
        File f3 = new File(f2, dirName);
        if (!f3.exists() || !f3.isDirectory()) {
            if (create) f3.mkdir();
        }
        return f3;
    }

    /**
     * 不区分帐户，在应用程序图片编辑路径中获取
     *
     * @param context
     * @return
     */
    public static String getPacketEditTempPath(Context context) {
        // The folder is shared by all accounts. Only the absolute path string is returned, after
        // the "temp" child has been created if needed.
        File f1 = FileUtils.getContextDir(context, PACKET_EDIT_TEMP_DIR);
        File f2 = new File(f1, "temp");
        if (!f2.exists() || !f2.isDirectory()) {
            f2.mkdir();
        }
        return f2.getAbsolutePath();
    }

    /**
     * 获取包的目录
     *
     * @param packet 包
     * @return 包的资源文件目录，不存在时自动创建
     */
    public static File getPacketDir(SoundPacket packet) {
        return resolvePacketDir(packet, true);
    }

    /**
     * 构造包的目录，mkdir为true时若不存在则创建
     *
     * @param packet
     * @param mkdir
     * @return 包的资源文件目录
     */
    public static File resolvePacketDir(SoundPacket packet, boolean mkdir) {
        // A null packet, or a packet that is neither of the two bean types below, yields null.
        if (packet == null) return null;
        // The community type is tested first, so an object matching both checks takes the
        // community branch.
        if (packet instanceof SoundPacketLeadBean) {
            SoundPacketLeadBean leadPacket = (SoundPacketLeadBean) packet;
            return getMusicResSubDir("Packet", "community_" + leadPacket.getId(), mkdir);
        } else if (packet instanceof SoundPacketBean) {
            SoundPacketBean appPacket = (SoundPacketBean) packet;
            // For an expanded packet ("1") the folder comes from the stored URL, for example
            // ".../abc.local" becomes ".../abc/Packet". The mkdir flag is not applied here, so
            // nothing is created.
            if (appPacket.getExpand().equals("1")) {
                return new File(packet.getPacket_url().replace(".local", "/Packet"));
            } else {
                return getMusicResSubDir("Packet", "app_" + appPacket.getId(), mkdir);
            }
        }
        return null;
    }

    /**
     * 通过已下载的包链接获取包目录
     *
     * @param url
     * @return
     */
    @Deprecated
    public static File getPacketDirFromUrl(String url) {
        if (url.contains(".zip")) {
            File dir = getMusicResSubDirInContext("Packet",
                    url.startsWith(ASSET_URI_PREFIX) ? url.replace(ASSET_URI_PREFIX, "").replace(".zip", "") :
                            url.substring(url.lastIndexOf(File.separator), url.lastIndexOf(".")), true);
            return dir;
        } else if (url.contains(".local")) {
            // Non-zip local URLs use the same ".local" to "/Packet" rewrite as expanded packets.
            return new File(url.replace(".local", "/Packet"));
        }
        return null;
    }

    /**
     * 获取用户信息文件，可能不存在
     *
     * @return
     */
    public static File getUserInfoFile() {
        // The file "e_user" in the app directory's UserInfo folder; neither the file nor the
        // folder is created.
        return new File(FileUtils.getAppDir(USER_INFO_DIR), "e_user");
    }

    /**
     * 用户消息目录，不存在则创建
     *
     * @param context
     * @return
     * @deprecated
     */
    @Deprecated
    public static File getUserMessageDir(Context context) {
        // Creates UserMessage inside the context directory's UserCache folder if absent; both
        // branches return the same File.
        File parentFile = FileUtils.getContextDir(context, USER_CACHE_DIR);
        File targetFile = new File(parentFile, "UserMessage");
        if (!targetFile.exists() || !targetFile.isDirectory()) {
            targetFile.mkdir();
            return targetFile;
        } else {
            return targetFile;
        }
    }

    /**
     * 视频保存目录
     *
     * @param context
     * @deprecated
     */
    @Deprecated
    public static File getVideosDir(Context context) {
        //自动创建文件夹
        Environment.getExternalStorageState();
        // Builds external storage/examplestudio/<app name>/Videos, creating each missing level in
        // order with mkdir so each parent exists before its child.
        String sdcard_dir = Environment.getExternalStorageDirectory().getAbsoluteFile().toString();
        File ele_file = new File(sdcard_dir + File.separator + "examplestudio");
        if (!ele_file.exists()) {
            ele_file.mkdir();
        }
        File parent = new File(ele_file, context.getResources().getString(R.string.app_name_common));
        //创建子目录
        if (!parent.exists()) {
            parent.mkdir();
        }
        File file = new File(parent, "Videos");
        if (file.exists() && file.isDirectory()) {
            return file;
        } else {
            file.mkdir();
            return file;
        }
    }

    /**
     * Each share helper reads the app name and passes the cached media-store folder name from
     * getMediaStorePath to the matching FileUtils method.
     */
    public static Uri getShareFileUri(File file) throws Exception {
        String appName = MyApp.getContext().getString(R.string.app_name_common);
        Uri uri = FileUtils.getShareFileUri(file, MyApp.getContext(), appName, CacheDirs.getMediaStorePath());
        return uri;
    }

    public static Uri getShareBitmapUri(Bitmap bitmap, String fileName) throws Exception {
        String appName = MyApp.getContext().getString(R.string.app_name_common);
        Uri uri = FileUtils.getShareBitmapUri(bitmap, fileName, MyApp.getContext(), CacheDirs.getMediaStorePath());
        return uri;
    }

    public static Uri getShareContentUri(File file) throws Exception {
        String appName = MyApp.getContext().getString(R.string.app_name_common);
        Uri uri = FileUtils.getShareContentUri(file, MyApp.getContext(), appName, CacheDirs.getMediaStorePath());
        return uri;
    }

    public static void migrateMusicResCache() {
        // 1、移动MUSIC_RES_CACHE
        // 2、同时还要修改表中的URL
        File srcDir = FileUtils.getContextDir(MyApp.getContext(), MUSIC_RES_CACHE_DIR);
        FileUtils.copy(srcDir, FileUtils.getAppDir(MUSIC_RES_CACHE_DIR));
        FileUtils.delete(srcDir);

        SoundPacketDao packetDao = SoundPacketDao.getInstance();
        // The DAO result is copied into a new list before it is iterated.
        List<SoundPacketBase> updateList = new ArrayList<>(packetDao.queryAllPackets(-1, "1"));
        List<SoundPacketBase> modifiedList = new ArrayList<>();
        for (Iterator<SoundPacketBase> it = updateList.iterator(); it.hasNext(); ) {
            SoundPacketBase packet = it.next();
            // URLs starting with the old absolute path get that prefix replaced by the
            // app-directory path, for example <context>/MusicResCache/app_3/Packet becomes
            // <app>/MusicResCache/app_3/Packet.
            String srcDirName = FileUtils.getContextDir(MyApp.getContext(), MUSIC_RES_CACHE_DIR).getAbsolutePath();
            if (packet.getPacket_url().startsWith(srcDirName)) {
                packet.setPacket_url(packet.getPacket_url().replace(srcDirName, FileUtils.getAppDir(MUSIC_RES_CACHE_DIR).getAbsolutePath()));
                modifiedList.add(packet);
            }
        }
        // Only the packets whose URL changed are written back, in one call.
        packetDao.updatePacketUrls(modifiedList);
    }
}
