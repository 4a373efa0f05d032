package digest;

import java.security.MessageDigest;

import key.DigestUpdater;

/**
 * Stateless no-op updater shared as one instance; it leaves any digest unchanged.
 */
public final class EmptyDigestUpdater implements DigestUpdater {

    private static final EmptyDigestUpdater INSTANCE = new EmptyDigestUpdater();

    public static EmptyDigestUpdater getInstance() {
        return INSTANCE;
    }

    private EmptyDigestUpdater() {
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        // do nothing.
    }
}
