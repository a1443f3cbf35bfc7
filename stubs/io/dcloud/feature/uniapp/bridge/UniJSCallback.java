// Stand-in for the uni-app host's JS callback, which no registry serves.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
