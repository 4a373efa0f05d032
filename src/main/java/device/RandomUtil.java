/*
 * Builds random strings from a fixed 56-character alphabet using one lazily created shared
 * SecureRandom.
 */
package device;

import java.security.SecureRandom;

/**
 * 生成随机字符串（FTP默认密码）
 */
public class RandomUtil {
    /**
     * Leaves out l, o, I, O, 0 and 1; with 56 symbols, each character carries about 5.8 bits.
     */
    private static final String CHARS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static RandomUtil instance;
    private SecureRandom random = new SecureRandom();

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized RandomUtil getInstance() {
        if (instance == null) {
            instance = new RandomUtil();
        }
        return instance;
    }

    /**
     * Length 0 gives ""; a negative length makes the StringBuilder constructor throw.
     */
    public String generate(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
