/*
 * Stand-in for NanoHTTPD 3.x org.nanohttpd.protocols.http.response.Response (not served):
 * a nanohttpd 2.3.1 Response with the static factories that 3.x keeps on Response.
 * A Content-Length header added by the caller overrides the length given here (nanohttpd honours it).
 */
package org.nanohttpd.protocols.http.response;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import fi.iki.elonen.NanoHTTPD;

public class Response extends NanoHTTPD.Response {

    protected Response(IStatus status, String mimeType, InputStream data, long totalBytes) {
        super(status, mimeType, data, totalBytes);
    }

    public static Response newFixedLengthResponse(IStatus status, String mimeType, InputStream data, long totalBytes) {
        return new Response(status, mimeType, data, totalBytes);
    }

    public static Response newFixedLengthResponse(IStatus status, String mimeType, String txt) {
        if (mimeType != null && !mimeType.toLowerCase().contains("charset")) {
            mimeType = mimeType + "; charset=UTF-8";
        }
        byte[] bytes = txt == null ? new byte[0] : txt.getBytes(StandardCharsets.UTF_8);
        return new Response(status, mimeType, new ByteArrayInputStream(bytes), bytes.length);
    }

    public static Response newFixedLengthResponse(String html) {
        return newFixedLengthResponse(Status.OK, NanoHTTPD.MIME_HTML, html);
    }
}
