/*
 * Serves one bundled Android resource at a fixed path for GET requests. The path match ignores
 * case, and every reply adds a utf-8 charset to the configured type. Each request opens a fresh
 * resource stream, and the response sends it with the length from available().
 */
package app.http;

import android.content.Context;
import android.content.res.Resources;

import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;

import app.request.HttpMethod;
import app.server.HttpSession;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class StaticResourceHandler extends ResponseHandler {
    private String path;
    private String mimeType;
    private Context context;
    private int resId;
    public StaticResourceHandler(Context ctx, String path, int resId, String mimeType) {
        context =ctx;
        this.path = path;
        this.resId =resId;
        this.mimeType = mimeType;
    }

    /**
     * "/INDEX.HTML" matches a handler registered as "/index.html".
     */
    public boolean matches(HttpSession httpSession, String uri) {
        return httpSession.getMethod() == HttpMethod.GET
                && path.equalsIgnoreCase(uri);
    }

    public Response respond(HttpSession session, String uri, Map<String, String> params,
                        Map<String, String> files) {
        Resources res = context.getResources();
        // A new stream per request, because the response consumes the stream it is given.
        InputStream inputStream = res.openRawResource(resId);
        try {
            return Response.newFixedLengthResponse(Status.OK,
                    mimeType + "; charset=utf-8",
                    inputStream,
                    inputStream.available());
        } catch (IOException e) {
            return textResponse(Status.INTERNAL_ERROR,
                    "SERVER INTERNAL ERROR: IOException: " + e.getMessage());
        }
    }

}
