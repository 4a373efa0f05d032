/*
 * Produces unbound TLS server sockets from a supplied SSLServerSocketFactory, optionally limiting
 * the enabled protocols.
 */
package net.jalriro;

import java.io.IOException;
import java.net.ServerSocket;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

import v4.Factory;

public class SslServerSocketFactory implements Factory<ServerSocket, IOException> {

  private SSLServerSocketFactory factory;
  private String[] protocols;

  public SslServerSocketFactory(SSLServerSocketFactory factory, String[] protocols) {
    this.factory = factory;
    this.protocols = protocols;
  }

  @Override
  public ServerSocket create() throws IOException {
    SSLServerSocket sslSocket = (SSLServerSocket)factory.createServerSocket();
    // A null protocol list keeps the provider's default enabled protocols.
    if (protocols != null) {
      sslSocket.setEnabledProtocols(protocols);
    }

    // Each socket acts as the server side of the handshake, and clients are neither asked nor
    // required to present a certificate.
    sslSocket.setUseClientMode(false);
    sslSocket.setWantClientAuth(false);
    sslSocket.setNeedClientAuth(false);
    return sslSocket;
  }
}
