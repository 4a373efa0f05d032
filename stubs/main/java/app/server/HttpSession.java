/*
 * Stand-in for the renamed NanoHTTPD 3.x IHTTPSession (not served): wraps a nanohttpd 2.3.1
 * IHTTPSession (composition) and hands each call on to it.
 */
package app.server;

import java.io.IOException;
import java.util.Map;

import app.request.HttpMethod;
import fi.iki.elonen.NanoHTTPD;

public class HttpSession {
    private final NanoHTTPD.IHTTPSession session;

    public HttpSession(NanoHTTPD.IHTTPSession session) {
        this.session = session;
    }

    public HttpMethod getMethod() {
        return HttpMethod.valueOf(session.getMethod().name());
    }

    public String getUri() {
        return session.getUri();
    }

    /** header names in lower case */
    public Map<String, String> getHeaders() {
        return session.getHeaders();
    }

    /** query parameters, and the form fields after parseBody */
    public Map<String, String> getParms() {
        return session.getParms();
    }

    public void parseBody(Map<String, String> files) throws IOException, HttpServerBase.ResponseException {
        try {
            session.parseBody(files);
        } catch (NanoHTTPD.ResponseException e) {
            throw new HttpServerBase.ResponseException(
                    org.nanohttpd.protocols.http.response.Status.valueOf(e.getStatus().name()), e.getMessage());
        }
    }
}
