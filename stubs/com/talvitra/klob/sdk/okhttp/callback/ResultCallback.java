// Stand-in for the klob SDK's okhttp ResultCallback: the answer of a request, on the main thread.
package com.talvitra.klob.sdk.okhttp.callback;

import com.squareup.okhttp.Request;

public abstract class ResultCallback<T> {

    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(T response);
}
