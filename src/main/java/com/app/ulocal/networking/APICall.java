/*
 * All four public methods build the matching HttpClient request from the model's URL, POST and PUT
 * also attaching its JSON body, and then meet in execute. There a fresh client gets the connect
 * and read timeouts from AppConstants, runs the request on the calling thread and is shut down, so
 * no connection or state outlives a call. A malformed URL fails in the request constructor, before
 * execute, and is not caught.
 */
package com.app.ulocal.networking;

import com.app.ulocal.utils.AppConstants;
import com.app.ulocal.utils.Logger;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Sends one request described by an AbstractApiModel and returns the response body, whatever the
 * HTTP status, or "" when the request could not be completed.
 */
public class APICall implements AppConstants {

    public String jsonFromUrlGetRequest(AbstractApiModel apiModel) {
        return execute(new HttpGet(apiModel.getRequestUrl()), apiModel);
    }

    public String jsonFromUrlPostRequest(AbstractApiModel apiModel) {
        return execute(withBody(new HttpPost(apiModel.getRequestUrl()), apiModel), apiModel);
    }

    public String jsonFromUrlPutRequest(AbstractApiModel apiModel) {
        return execute(withBody(new HttpPut(apiModel.getRequestUrl()), apiModel), apiModel);
    }

    public String jsonFromUrlDeleteRequest(AbstractApiModel apiModel) {
        return execute(new HttpDelete(apiModel.getRequestUrl()), apiModel);
    }

    /**
     * A null post string sends no body; "" sends an empty one.
     */
    private HttpRequestBase withBody(HttpEntityEnclosingRequestBase request, AbstractApiModel apiModel) {
        if (apiModel.getPostJsonString() != null) {
            // This entity declares text/plain with the UTF-8 charset; a Content-Type among the
            // model's headers is sent instead of it.
            request.setEntity(new StringEntity(apiModel.getPostJsonString(), "UTF-8"));
        }
        return request;
    }

    /**
     * Headers with a null value are left out.
     */
    private String execute(HttpRequestBase request, AbstractApiModel apiModel) {
        if (apiModel.getHeader() != null) {
            for (HeaderData headerData : apiModel.getHeader()) {
                if (headerData.getHeaderValue() != null) {
                    request.addHeader(headerData.getHeaderKey(), headerData.getHeaderValue());
                }
            }
        }
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
        try {
            HttpResponse response = httpClient.execute(request);
            Logger.debug(request.getMethod() + " " + apiModel.getRequestUrl() + " -> " + response.getStatusLine().getStatusCode());
            HttpEntity entity = response.getEntity();
            // The status code is only logged, so an error page or error JSON comes back just like
            // a success. UTF-8 is used only when the response names no charset of its own.
            return entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // The body is already copied into a String, so shutting down in finally frees the
            // connection without affecting the returned value.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
