/*
 * Stand-in for com.ta.util.http.AsyncHttpClient (the http client of a framework that no registry
 * serves). It hands every request on to the served loopj android-async-http 1.4.9 client.
 */
package com.ta.util.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	/**
	 * Each request runs in its own context over the shared one: loopj shares one context between
	 * the requests it runs at once, and one request's connection, kept in that context, is then
	 * read by another after it was released ("Connection has been shut down").
	 */
	@Override
	protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
			String contentType, ResponseHandlerInterface responseHandler, Context context) {
		return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
	}
}
