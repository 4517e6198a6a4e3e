// Stand-in for the uni-app runtime, which no registry serves: the base of a native plugin module.
// The host creates the module and hands it the page's instance.
package io.dcloud.feature.uniapp.common;

import com.taobao.weex.WXSDKInstance;

public class UniModule {

    public WXSDKInstance mWXSDKInstance;
}
