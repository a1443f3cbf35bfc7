/*
 * Application class that does no startup work beyond its MultiDexApplication base.
 */
package xer.supplier.testplugin;

import android.support.multidex.MultiDexApplication;

public class MyApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }

}
