/*
 * Stand-in for the renamed NanoHTTPD 3.x server class (not served): holds a nanohttpd 2.3.1
 * NanoHTTPD (composition, so that NanoHTTPD.Response does not hide the imported Response in
 * subclasses) and hands the lifecycle calls on to it; each request goes to serve(HttpSession).
 */
package app.server;

import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLServerSocketFactory;

import fi.iki.elonen.NanoHTTPD;

public abstract class HttpServerBase {
    private final NanoHTTPD server;

    public HttpServerBase(int port) {
        server = new NanoHTTPD(port) {
            @Override
            public NanoHTTPD.Response serve(IHTTPSession session) {
                return HttpServerBase.this.serve(new HttpSession(session));
            }
        };
    }

    public abstract Response serve(HttpSession session);

    public static class ResponseException extends Exception {
        private final Status status;

        public ResponseException(Status status, String message) {
            super(message);
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    public void makeSecure(SSLServerSocketFactory factory, String[] protocols) {
        server.makeSecure(factory, protocols);
    }

    public static SSLServerSocketFactory makeSslSocketFactory(InputStream keystoreStream, char[] passphrase) throws IOException {
        try {
            KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            keystore.load(keystoreStream, passphrase);
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keystore, passphrase);
            return NanoHTTPD.makeSSLSocketFactory(keystore, keyManagerFactory);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public void start(int timeout, boolean daemon) throws IOException {
        server.start(timeout, daemon);
    }

    public boolean isStarted() {
        return server.wasStarted();
    }

    public int getPort() {
        return server.getListeningPort();
    }

    public String getHostname() {
        return server.getHostname();
    }

    public void closeConnections() {
        server.closeAllConnections();
    }

    public void stop() {
        server.stop();
    }

    public boolean isAlive() {
        return server.isAlive();
    }
}
