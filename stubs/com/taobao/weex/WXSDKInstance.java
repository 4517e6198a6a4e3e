// Stand-in for the uni-app runtime's Weex engine, which no registry serves: the page's instance, made
// on the page's Context.
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {

    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
