/*
 * Serves the device's image and video lists as JSON over HTTP. matches admits only POST requests
 * whose path is exactly /imageList or /videoList, and respond then loads the matching list through
 * MediaCounter with the stored Context and serializes it with Gson. Any other path that reaches
 * respond gets a plain-text 404.
 */
package app.http;

import android.content.Context;

import com.dorlara.filemanager.bean.MyImage;
import com.dorlara.filemanager.bean.MyVideo;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;

import app.device.MediaCounter;
import app.server.HttpSession;
import app.request.HttpMethod;

public class HttpListHandler extends ResponseHandler{
   private Context context;
    public HttpListHandler(Context context, FileHttpServer httpServer) {
        this.context=context;
    }

    @Override
    public Response respond(HttpSession session, String uri, Map<String, String> params, Map<String, String> files) {
        String body="";
        switch(uri){
            case "/imageList":
                List<MyImage> imageList= MediaCounter.loadImages(context);
                Gson gson = new Gson();
                // The whole list becomes one JSON array, so an empty list is sent as [].
                body = gson.toJson(imageList);
                return ResponseHandler.jsonResponse(Status.OK, body);
            case "/videoList":
                List<MyVideo> videoList= MediaCounter.loadVideos(context);
                gson = new Gson();
                body = gson.toJson(videoList);
                return ResponseHandler.jsonResponse(Status.OK, body);
            default:
                return ResponseHandler.textResponse(Status.NOT_FOUND,"Error 404, file not found.");
        }
    }

    @Override
    public boolean matches(HttpSession session, String uri) {
        // Any other method, such as GET, never matches, even on the two list paths; the paths are
        // compared as exact strings, so a trailing slash does not match.
        if(session.getMethod()== HttpMethod.POST){
           switch(uri){
               case "/imageList":
                   return true;
               case "/videoList":
                   return true;
               default:
        }
        }
        return false;
    }
}
