/*
 * Receives an ApiCallAsyncTask's response string on the main thread.
 */
package com.app.ulocal.networking;

public interface ApiCallAsyncTaskDelegate {

    public void apiCallResult(String result);
}
