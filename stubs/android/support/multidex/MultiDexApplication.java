/*
 * Stand-in for the support library's MultiDexApplication (com.android.support:multidex), which is
 * not served here. The JVM and Robolectric load every class from one class path, so there are no
 * secondary dex files to install: it is a plain Application.
 */
package android.support.multidex;

import android.app.Application;

/**
 * Skips the library's MultiDex.install call.
 */
public class MultiDexApplication extends Application {
}
