// Stand-in for the uni-app host's module base class, which no registry serves: the host sets
// mUniSDKInstance and hands its activity results on.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

public class UniModule {
    public UniSDKInstance mUniSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
