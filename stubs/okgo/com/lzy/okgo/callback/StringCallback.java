// Stand-in for the OkGo 3 HTTP library (com.lzy.okgo), which is not served: only what the app calls, handed on to OkHttp.
package com.lzy.okgo.callback;

import com.lzy.okgo.convert.StringConvert;

/** Callback whose body is the answer's text. */
public abstract class StringCallback extends Callback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Exception {
        return new StringConvert().convertResponse(response);
    }
}
