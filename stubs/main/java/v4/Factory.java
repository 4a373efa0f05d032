/*
 * Stand-in for NanoHTTPD 3.x org.nanohttpd.util.IFactoryThrowing (not served), under the name the code uses.
 */
package v4;

public interface Factory<T, E extends Throwable> {
    T create() throws E;
}
