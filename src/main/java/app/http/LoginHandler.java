/*
 * Answers POST /login by checking the submitted username and password against its fields. A
 * matching pair returns the server's second GET handler, the index page; a wrong pair or a missing
 * field returns the first, the login page. It reaches those pages through FileHttpServer's public
 * handlers list.
 */
package app.http;

import android.content.Context;

import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;

import app.request.HttpMethod;
import app.server.HttpSession;

import java.util.Map;

public class LoginHandler extends ResponseHandler{
    /**
     * Compared with equals, so the match is exact and case-sensitive.
     */
    private String username ="ExampleUser";
    private String password ="PASSWORD_PLACEHOLDER";
    private FileHttpServer app;

    public LoginHandler(Context ctx, FileHttpServer app) {
        this.app =app;
    }
    public boolean matches(HttpSession session, String uri) {
        return session.getMethod() == HttpMethod.POST
                && uri.equals("/login");
    }
    public Response respond(HttpSession session, String uri, Map<String, String> params,
                        Map<String, String> files) {
        switch (uri) {
            case "/login": {
                // A missing field gives the same login page as a wrong pair.
                if(params.get("username")!=null && params.get("password")!=null ){
                    String username =params.get("username");
                    String password =params.get("password");
                    if(username.equals(this.username) && password.equals(this.password)){
                        // Indexes 1 and 0 follow registerGetHandlers order; reordering that list
                        // changes what a login returns.
                        return app.handlers.get(1).respond(session, "", null, null);
                    }else{
                        return app.handlers.get(0).respond(session, "", null, null);
                    }
                }else{
                    return app.handlers.get(0).respond(session, "", null, null);
                }
            }
            case "/":
            default:
                // Any uri other than "/login" gets a 404 text reply.
                return ResponseHandler.textResponse(Status.NOT_FOUND,"Error 404, file not found.");
        }
    }

}
