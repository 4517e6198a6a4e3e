// Stand-in for the uni-app runtime, which no registry serves: hands what a module passes back to the
// JavaScript caller.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {

    void invoke(Object data);
}
