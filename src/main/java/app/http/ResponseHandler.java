/*
 * Base for route handlers. FileHttpServer calls matches with the query-free path, and the first
 * handler that accepts builds the reply in respond, receiving the query or form params and, for
 * POST, the map filled by body parsing. The static helpers build fixed-length text or JSON
 * replies.
 */
package app.http;

import org.nanohttpd.protocols.http.response.IStatus;
import org.nanohttpd.protocols.http.response.Response;

import app.server.HttpSession;

import java.util.Map;

public abstract class ResponseHandler {
    public abstract boolean matches(HttpSession httpSession, String uri);
    public abstract Response respond(HttpSession httpSession, String uri, Map<String, String> params,
                                 Map<String, String> files);

    /** shortcut for sending a simple text/plain response */
    public static Response textResponse(IStatus status, String text){
        return Response.newFixedLengthResponse(status,"text/plain", text );
    }

    /** shortcut for sending a simple application/json response */
    public static Response jsonResponse(IStatus status, String text){
        return Response.newFixedLengthResponse(status,"application/json", text );
    }

}
