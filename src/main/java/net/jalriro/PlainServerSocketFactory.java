/*
 * Creates unbound plain server sockets on demand; callers bind and configure each one.
 */
package net.jalriro;

import java.io.IOException;
import java.net.ServerSocket;

import v4.Factory;

public class PlainServerSocketFactory implements Factory<ServerSocket, IOException> {
  @Override
  public ServerSocket create() throws IOException {
    return new ServerSocket();
  }
}
