/*
 * Holds one global mutable on/off flag, false until code sets it.
 */
package app.http;

public class ServerFlags {
    public static boolean enabled =false;
}
