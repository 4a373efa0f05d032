/*
 * Stand-in for the renamed NanoHTTPD 3.x Method enum (not served): the HTTP methods of
 * nanohttpd 2.3.1's NanoHTTPD.Method, under the names the code uses.
 */
package app.request;

public enum HttpMethod {
    GET, PUT, POST, DELETE, HEAD, OPTIONS, TRACE, CONNECT, PATCH, PROPFIND, PROPPATCH, MKCOL, MOVE, COPY, LOCK, UNLOCK
}
