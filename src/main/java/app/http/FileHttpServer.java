/*
 * Serves a bundled web app and device files over HTTP. serve strips the query string, then offers
 * GET requests to the resource handlers and POST requests, after body parsing, to the list and
 * login handlers; the first handler that matches answers. Unmatched paths go to resolveUri, which
 * decodes URL-safe Base64 into a mediaFile or shareFile reference, and serveFile streams that
 * file, honouring a single Range header. Files outside the storage roots get 403. Handler order is
 * part of the contract: serve and LoginHandler pick handlers by index 0 and 1.
 */
package app.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.dorlara.filemanager.R;

import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;

import app.device.ArchiveFormats;
import app.device.FileShareUtils;
import app.log.LogUtil;
import app.request.HttpMethod;
import app.server.HttpServerBase;
import app.server.HttpSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class FileHttpServer extends HttpServerBase {
	private static String TAG= "TinyServer";
	
	/**
	 * Public because LoginHandler picks pages from it by index: 0 is the login page and 1 is the
	 * index page.
	 */
	public ArrayList<ResponseHandler> handlers =new ArrayList<ResponseHandler>();
	private ArrayList<ResponseHandler> postHandlers=new ArrayList<ResponseHandler>();
	private Context context;
	/**
	 * Set the first time a mediaFile path is resolved and never cleared; read through
	 * isMediaFileServed.
	 */
	private boolean mediaFileServed=false;
	/** Only files below these storage roots are served. */
	private List<String> storageRoots;

	static {
		Logger.getLogger(FileHttpServer.class.getName());
	}

	public FileHttpServer(Context ctx, int port) {
		super(port);
		this.context =ctx;
		// Read once, so storage roots that appear later are not served until a new server is
		// built.
		this.storageRoots = ArchiveFormats.getStoragePaths(ctx);
		registerGetHandlers();
		registerPostHandlers();
	}
	
	@Override
	public Response serve(HttpSession session){
		HttpMethod method = session.getMethod();
		String uri = session.getUri().trim();
		Log.d(TAG, method + " '" + uri + "' ");
		Log.d(TAG, "接收到HTTP请求："+session.getMethod()+" "+session.getUri());
		Map<String, String> headers =session.getHeaders();

		// Only an exact "/" gets the login page; "/?a=1" goes down this branch with uri "/", and
		// that path ends in resolveUri.
		if(!session.getUri().equals("/")){
			// For example, "/index.html?v=2" becomes "/index.html".
			if (uri.indexOf('?') >= 0) {
				uri = uri.substring(0, uri.indexOf('?'));
			}
			Log.d(TAG, "uri="+uri);
			if (session.getMethod() == HttpMethod.GET) {
				for(ResponseHandler handler:handlers){
					if(handler.matches(session,uri)){
						return handler.respond(session, uri, session.getParms(), null);
					}
				}
			}else if (session.getMethod() == HttpMethod.POST) {
				Map<String, String> files = new HashMap<String, String>();
				try {
					// The body is parsed before any handler lookup, so a malformed body returns an
					// error status even for a path no POST handler accepts.
					session.parseBody(files);
				} catch (IOException e) {
					return ResponseHandler.textResponse(Status.INTERNAL_ERROR,
							"SERVER INTERNAL ERROR: IOException: " + e.getMessage());
				} catch (ResponseException re) {
					return ResponseHandler.textResponse(re.getStatus(), re.getMessage());
				}
				for(ResponseHandler handler:postHandlers){
					if(handler.matches(session,uri)){
						return handler.respond(session, uri, session.getParms(), files);
					}
				}
			}else{
				Log.e(TAG,"unknown method");
			}
			// Reached when no handler matched, whether the method is GET, POST or another, so a
			// GET for an encoded file path ends here.
			return resolveUri(headers, uri);
		}else{
			Log.d(TAG,"----------- 首页 -----------");
			// Always the first registered GET handler, called with an empty uri and null params.
			return handlers.get(0).respond(session, "", null, null);
		}
	}
	private Response serveFile(String object, Map<String, String> header,String mime) throws IOException {
		// The path is checked before the stream is opened, so a refused file is never opened.
		if (!isInsideStorage(new File(object))) {
			return ResponseHandler.textResponse(Status.FORBIDDEN, "Error 403, forbidden.");
		}
		FileInputStream fin = new FileInputStream(object.toString());

		String rangeHeader = header.get("range");
		Log.d(TAG,"rangeHeader=" + rangeHeader);
		long fileLength;
		if (TextUtils.isEmpty(rangeHeader)) {
			// When available() reports 0, the length comes from File.length() instead.
			if(fin.available()==0){
				fileLength =new File(object).length();
			}else{
				fileLength= fin.available();
			}

			return 	Response.newFixedLengthResponse(Status.OK, mime, fin,fileLength);
		} else {
			try {
			// Strips the "bytes=" prefix, so "bytes=100-199" leaves "100-199".
			rangeHeader = rangeHeader.trim().substring("bytes=".length());
			if(fin.available()==0){
				fileLength =new File(object).length();
			}else{
				fileLength= fin.available();
			}
			Log.d(TAG, "0 fileLength==" + fileLength);
			long start, end;
			// Suffix form: "-500" on a 2000-byte file gives start 1500 and end 1999.
			if (rangeHeader.startsWith("-")) {
				end = fileLength - 1;
				start = fileLength - Long.parseLong(rangeHeader.substring("-".length()));
			} else {
				// "100-" splits to ["100"], so end becomes fileLength-1; "100-199" gives 100 to
				// 199.
				String[] range = rangeHeader.split("-");
				start = Long.parseLong(range[0]);
				end = range.length > 1 ? Long.parseLong(range[1]) : fileLength - 1;
			}
			if (end > fileLength - 1) {
				end = fileLength - 1;
			}
			Log.d(TAG, "1 start==" + start + ",end=" + end);
			// For example, "3000-" on a 2000-byte file clamps end to 1999, and since 3000 > 1999
			// the reply is 416.
			if (start <= end) {
				Log.d(TAG, "start==" + start + ",end=" + end);
				fin.skip(start);
				Status partial =Status.PARTIAL_CONTENT;
				// After the skip, the stream's remaining bytes set the body length, while the two
				// headers below state the requested span.
				Response res =Response.newFixedLengthResponse(partial, mime,fin, fin.available());
				res.addHeader("Content-Range", "bytes " + start + "-" + end
						+ "/" + fileLength);
				res.addHeader("Content-Length", "" + (end - start + 1));

				return res;
			} else {
				Status rangeError =Status.RANGE_NOT_SATISFIABLE;
				fin.close();
				return Response.newFixedLengthResponse(rangeError, "text/plain", rangeError.name());
			}
			} catch (RuntimeException e) {
				// A malformed range, such as non-numeric text, throws NumberFormatException; the
				// stream is closed and the exception is rethrown. For mediaFile paths,
				// resolveUri's catch turns it into an "Error" reply.
				fin.close();
				throw e;
			}
		}
	}
	private void registerGetHandlers() {
		// Paths match exactly but case-insensitively, and the first match wins. Login must stay
		// first and index second, because serve and LoginHandler use those indexes.
		handlers.add(new StaticResourceHandler(context,"/logo.html", R.raw.login, "text/html"));
		handlers.add(new StaticResourceHandler(context,"/index.html", R.raw.index, "text/html"));
		handlers.add(new StaticResourceHandler(context,"/index_css.css", R.raw.index_css, "text/css"));
		handlers.add(new StaticResourceHandler(context,"/index_js.js", R.raw.index_js, "application/x-javascript"));
		handlers.add(new StaticResourceHandler(context,"/time_util_js.js", R.raw.time_util_js, "application/x-javascript"));
		handlers.add(new StaticResourceHandler(context,"/jquery_min.js", R.raw.jquery_min, "application/x-javascript"));
		handlers.add(new StaticResourceHandler(context,"/jquery_ui_min.js", R.raw.jquery_ui_min, "application/x-javascript"));
		handlers.add(new StaticResourceHandler(context,"/favicon.ico", R.drawable.ic_launcher, "image/x-icon"));
		handlers.add(new StaticResourceHandler(context,"/logo.png", R.drawable.ic_launcher, "image/png"));
		handlers.add(new StaticResourceHandler(context,"/background.png", R.mipmap.welcome_manager, "image/png"));
		handlers.add(new StaticResourceHandler(context,"/qrcamera.html", R.raw.qrcamera, "text/html"));
		handlers.add(new StaticResourceHandler(context,"/zxinglibrary.js", R.raw.zxinglibrary, "application/x-javascript"));
		handlers.add(new StaticResourceHandler(context,"/qrcamera_css.css", R.raw.qrcamera_css, "text/css"));
		handlers.add(new StaticResourceHandler(context,"/play_video_page.html", R.raw.play_video_page, "text/html"));
		handlers.add(new StaticResourceHandler(context,"/play_video_page_js.js", R.raw.play_video_page_js, "application/x-javascript"));
		handlers.add(new StaticResourceHandler(context,"/my_base64_js.js", R.raw.my_base64_js, "application/x-javascript"));
		handlers.add(new StaticResourceHandler(context,"/video_min.js", R.raw.video_min, "application/x-javascript"));
		handlers.add(new StaticResourceHandler(context,"/video_js_min.css", R.raw.video_js_min, "text/css"));
	}
	private void registerPostHandlers() {
		// The two handlers accept different paths, so their order only sets which one is tried
		// first.
		postHandlers.add(new HttpListHandler(context,this));
		postHandlers.add( new LoginHandler(context,this));
	}
	private Response resolveUri(Map<String, String> header, String object) {
		// The isBase64 result is only logged; decoding below runs regardless.
		Log.d(TAG, "isBase64(uri)==" + isBase64(object.replace("/", "")));
		String uri =object;
		// anything other than a share link arrives as URL-safe Base64
		if (!object.startsWith("shareFile://")  && !object.startsWith("/shareFile/")) {
			try {
				// Every '/' is removed, not only the leading one. URL-safe Base64 uses '-' and '_'
				// and never '/'.
				byte[] bt = Base64.decode(object.replace("/", ""), Base64.URL_SAFE);
				uri = new String(bt, "UTF-8");
				// escape stray '%' so that URLDecoder accepts the string
				uri = uri.replaceAll("%(?![0-9a-fA-F]{2})","%25");
				// "50% off" becomes "50%25 off" and decodes back to "50% off"; URLDecoder also
				// turns '+' into a space.
				uri = URLDecoder.decode(uri, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LogUtil.exception(TAG,e);
			}
		}
		Log.d(TAG,"uri===" + uri);
		if (uri.startsWith("mediaFile://")  || uri.startsWith("/mediaFile/")) {
			mediaFileServed = true;
			try {
				String realUri =object;
				if (uri.startsWith("/mediaFile/") ) {
					// "/mediaFile/sdcard/a.mp4" gives "/sdcard/a.mp4"; replace removes every
					// occurrence, not only the prefix.
					realUri =uri.replace("/mediaFile","");
				}else{
					realUri =uri.replace("mediaFile://", "");						
				}
				Log.d(TAG,"0 uri=" +realUri);
				// The MIME type comes from the file path, so players get a typed stream with range
				// support.
				String mimeType =FileShareUtils.getMimeType(realUri) ;
				Log.d(TAG,"mimeType=" +mimeType);
				return serveFile(realUri, header, mimeType);
			} catch (Exception e) {
				e.printStackTrace();
				return Response.newFixedLengthResponse("Error");
			}
		}else if (uri.startsWith("shareFile://")  || uri.startsWith("/shareFile/")) {
			String realUri =object;
			if (uri.startsWith("/shareFile/") ) {
				realUri =uri.replace("/shareFile","");
			}else{
				realUri =uri.replace("shareFile://", "");						
			}
			Log.d(TAG,"shareFile uri=" + realUri);
			try {
				// Sent as a generic binary type, so browsers treat the file as a download.
				return serveFile(realUri, header, "application/octet-stream");
			} catch (IOException e) {
				e.printStackTrace();
				return Response.newFixedLengthResponse("Error");
			}
		}
		// Any other decoded path gets this fixed HTML page with status OK.
		return Response.newFixedLengthResponse("<html><body><h1>Hello ExampleUser</h1>\n" + "</body></html>\n");
	}
	/**
	 * True for a file below one of the storage roots; ".." and links are resolved first, and the
	 * separator is appended so "/sdcard" does not match "/sdcard2/x".
	 */
	private boolean isInsideStorage(File file) throws IOException {
		// IOException from canonicalisation propagates out of serveFile. A root directory itself
		// never matches, only paths below it.
		String target = file.getCanonicalPath();
		for (String root : storageRoots) {
			String base = new File(root).getCanonicalPath();
			if (target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
				return true;
			}
		}
		return false;
	}
	private boolean isBase64(String str) {
		// Uses the standard alphabet with '+' and '/', not the URL-safe one used for decoding.
		String base64Pattern = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$";
		return Pattern.matches(base64Pattern,str);
	}
	public boolean isMediaFileServed() {
		return mediaFileServed;
	}
}
