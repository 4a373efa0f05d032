/*
 * Glide cache key singleton that writes nothing into the disk-cache digest, so each use adds no
 * bytes to the key.
 */
package digest;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

public final class EmptyDigestUpdater implements Key {

    private static final EmptyDigestUpdater INSTANCE = new EmptyDigestUpdater();

    public static EmptyDigestUpdater getInstance() {
        return INSTANCE;
    }

    private EmptyDigestUpdater() {
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // do nothing.
    }
}
