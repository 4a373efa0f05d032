package key;

import java.security.MessageDigest;

/** Replacement of an image library's cache-key interface: adds its identity to a digest. */
public interface DigestUpdater {
    void updateDigest(MessageDigest messageDigest);
}
