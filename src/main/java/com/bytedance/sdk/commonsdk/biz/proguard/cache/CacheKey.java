/*
 * Builds a Glide cache key from an identifier, a timestamp and a version, so a change to any of
 * the three gives a separate memory-cache entry and a separate disk digest. equals, hashCode and
 * updateDiskCacheKey all read the same three fields.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class CacheKey implements Key {
    @NonNull
    private final String identifier;
    private final long timestamp;
    private final int version;

    public CacheKey(@Nullable String identifier, long timestamp, int version) {
        // Null becomes the empty string, so later calls need no null check, and a null identifier
        // equals an empty one.
        this.identifier = identifier == null ? "" : identifier;
        this.timestamp = timestamp;
        this.version = version;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The buffer holds 12 bytes: 8 for the long timestamp, then 4 for the int version.
        messageDigest.update(ByteBuffer.allocate(12).putLong(timestamp).putInt(version).array());
        messageDigest.update(identifier.getBytes(Key.CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CacheKey cacheKey = (CacheKey) o;

        if (timestamp != cacheKey.timestamp) return false;
        if (version != cacheKey.version) return false;
        if (!identifier.equals(cacheKey.identifier)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = identifier.hashCode();
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + version;
        return result;
    }
}
