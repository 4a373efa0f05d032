/*
 * Stand-in for NanoHTTPD 3.x org.nanohttpd.protocols.http.response.IStatus (not served):
 * the status type of a Response, the same interface as nanohttpd 2.3.1's Response.IStatus.
 */
package org.nanohttpd.protocols.http.response;

import fi.iki.elonen.NanoHTTPD;

public interface IStatus extends NanoHTTPD.Response.IStatus {
}
