/*
 * Stand-in for com.ta.util.http.AsyncHttpClient (the http client of a framework that no registry
 * serves). It hands every request on to the served loopj android-async-http 1.4.9 client.
 */
package com.ta.util.http;

public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
