package com.ixriza.ctk.http;

/**
 * Reply of the config, time-offset and IP-list requests; the same envelope as HttpResult.
 */
public class HttpResponse extends HttpResult {
}
