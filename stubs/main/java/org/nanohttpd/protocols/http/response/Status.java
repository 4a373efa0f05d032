/*
 * Stand-in for NanoHTTPD 3.x org.nanohttpd.protocols.http.response.Status (not served):
 * each constant hands on to the nanohttpd 2.3.1 Response.Status of the same name.
 */
package org.nanohttpd.protocols.http.response;

import fi.iki.elonen.NanoHTTPD;

/**
 * Each constant looks up the nanohttpd 2.x Response.Status of the same name on every call and
 * returns its code and description.
 */
public enum Status implements IStatus {
    SWITCH_PROTOCOL, OK, CREATED, ACCEPTED, NO_CONTENT, PARTIAL_CONTENT, MULTI_STATUS, REDIRECT, FOUND,
    REDIRECT_SEE_OTHER, NOT_MODIFIED, TEMPORARY_REDIRECT, BAD_REQUEST, UNAUTHORIZED, FORBIDDEN, NOT_FOUND,
    METHOD_NOT_ALLOWED, NOT_ACCEPTABLE, REQUEST_TIMEOUT, CONFLICT, GONE, LENGTH_REQUIRED, PRECONDITION_FAILED,
    PAYLOAD_TOO_LARGE, UNSUPPORTED_MEDIA_TYPE, RANGE_NOT_SATISFIABLE, EXPECTATION_FAILED, TOO_MANY_REQUESTS,
    INTERNAL_ERROR, NOT_IMPLEMENTED, SERVICE_UNAVAILABLE, UNSUPPORTED_HTTP_VERSION;

    private NanoHTTPD.Response.Status status() {
        return NanoHTTPD.Response.Status.valueOf(name());
    }

    @Override
    public String getDescription() {
        return status().getDescription();
    }

    @Override
    public int getRequestStatus() {
        return status().getRequestStatus();
    }
}
