package com.lordavia.electrodrumpad.host;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.XmlBlock;
import android.content.res.XmlResourceParser;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The package manager as a device's reads a downloaded archive (Robolectric's parser cannot open one): its package name
 * from its compiled manifest, and with GET_SIGNATURES the certificates of its v1 (JAR) signature. A file
 * that is no APK gives null; an unsigned one has no signatures.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class HostPackageManager extends ShadowApplicationPackageManager {

    @Override
    @Implementation
    protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
        try (JarFile jar = new JarFile(archiveFilePath, true)) {
            JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
            if (entry == null) {
                return null;
            }
            byte[] manifest;
            try (InputStream in = jar.getInputStream(entry)) {
                manifest = in.readAllBytes();
            }
            PackageInfo info = new PackageInfo();
            XmlResourceParser parser = new XmlBlock(manifest).newParser();
            int event = parser.next();
            while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
                event = parser.next();
            }
            info.packageName = parser.getAttributeValue(null, "package");
            // The signer's certificate is known once the whole entry has been read against the signature.
            Certificate[] certificates = entry.getCertificates();
            if ((flags & PackageManager.GET_SIGNATURES) != 0 && certificates != null) {
                info.signatures = new Signature[certificates.length];
                for (int i = 0; i < certificates.length; i++) {
                    info.signatures[i] = new Signature(certificates[i].getEncoded());
                }
            }
            return info;
        } catch (IOException | XmlPullParserException | CertificateEncodingException | RuntimeException e) {
            return null;
        }
    }
}
