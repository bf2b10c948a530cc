/*
 * Reads the app's own manifest meta-data as typed values, prints its compiled AndroidManifest.xml
 * as indented attribute lines, and checks whether the app is in the foreground. Each typed getter
 * goes through getAppMetaData, which picks a Bundle accessor by a private type code and returns
 * the value boxed, or null if the package lookup fails. getAndroidManifest walks the manifest with
 * a pull parser and turns any failure into an error string instead of throwing.
 * isRunningForeground checks the screen first, then uses the top running task below API 21 and
 * process importance from API 21 up.
 */
package kr.co.callalin.mdev.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.callalin.core.log.ToyLog;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NXApplicationUtil {

    /**
     * Type codes for the switch in getAppMetaData; any other value makes it return null.
     */
    private static final int APP_INFO_META_TYPE_INT = 0;
    private static final int APP_INFO_META_TYPE_STRING = 1;
    private static final int APP_INFO_META_TYPE_BOOLEAN = 2;
    private static final int APP_INFO_META_TYPE_DOUBLE = 3;
    private static final int APP_INFO_META_TYPE_FLOAT = 4;

    public static int getAppMetaDataTypeInteger(Context context, String key) {
        int result = -1;
        try {
            // getInt(key, -1) returns -1 for a missing key, and also for a value of another type,
            // so -1 means both "absent" and a stored -1.
            result = (int) getAppMetaData(context, APP_INFO_META_TYPE_INT, key);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getAppMetaDataTypeString(Context context, String key) {
        Object objectData = getAppMetaData(context, APP_INFO_META_TYPE_STRING, key);
        String result = null;
        // instanceof rejects null, so a missing key or a failed package lookup both return null.
        if (objectData instanceof String) {
            result = (String) objectData;
        }

        return result;
    }

    public static boolean getAppMetaDataTypeBoolean(Context context, String key) {
        boolean result = false;

        try {
            // getBoolean returns false for a missing key, so false cannot tell "absent" from a
            // stored false.
            result = (boolean) getAppMetaData(context, APP_INFO_META_TYPE_BOOLEAN, key);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static double getAppMetaDataTypeDouble(Context context, String key) {
        double result = -1;
        try {
            // getDouble returns 0.0 for a missing key, so an absent key reads as 0.0 here, not the
            // -1 set above.
            result = (double) getAppMetaData(context, APP_INFO_META_TYPE_DOUBLE, key);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static float getAppMetaDataTypeFloat(Context context, String key) {
        float result = -1;
        try {
            // getFloat likewise returns 0.0f for a missing key.
            result = (float) getAppMetaData(context, APP_INFO_META_TYPE_FLOAT, key);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 어플리케이션 META 정보를 반환한다.
     *
     * @param context 컨텍스트.
     * @param key     키
     * @return Object
     */
    private static Object getAppMetaData(Context context, int resultTypeNumber, String key) {
        ApplicationInfo appInfo = null;
        Object objectData = null;

        try {
            // GET_META_DATA is required; without it the returned ApplicationInfo has no metaData
            // bundle.
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest without meta-data gives none: each key then reads as absent.
            if (appInfo.metaData == null) appInfo.metaData = new Bundle();

            // Each accessor's primitive result is autoboxed into objectData for the typed getters
            // to unbox.
            switch (resultTypeNumber) {
                case APP_INFO_META_TYPE_INT:
                    objectData = appInfo.metaData.getInt(key, -1);
                    break;

                case APP_INFO_META_TYPE_STRING:
                    objectData = appInfo.metaData.getString(key);
                    break;

                case APP_INFO_META_TYPE_BOOLEAN:
                    objectData = appInfo.metaData.getBoolean(key);
                    break;

                case APP_INFO_META_TYPE_DOUBLE:
                    objectData = appInfo.metaData.getDouble(key);
                    break;

                case APP_INFO_META_TYPE_FLOAT:
                    objectData = appInfo.metaData.getFloat(key);
                    break;

                default:
                    break;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Stays null when the package lookup throws or the type code is unknown.
        return objectData;
    }

    public static String getAndroidManifest(Activity activity) {

        String result;

        try {

            // A context for this app's own package gives its AssetManager, from which the compiled
            // manifest is opened.
            Context ctx = activity.getApplicationContext().createPackageContext(activity.getPackageName(), 0);
            AssetManager assetManager = ctx.getAssets();
            XmlResourceParser xml = assetManager.openXmlResourceParser("AndroidManifest.xml");

            String strResult = "";
            String indent = "";
            int eventType;
            // executeOnce keeps the root tag at zero indent. Each later START_TAG adds four spaces
            // and each END_TAG removes four. So manifest → "", application → "    ", activity → "
            // ".
            boolean executeOnce = true;

            while (true) {
                // nextToken also returns comments, whitespace and other tokens. They carry no
                // attributes, so they add nothing to the output.
                eventType = xml.nextToken();

                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }

                if (eventType == XmlPullParser.START_TAG) {
                    if (executeOnce == true) {
                        executeOnce = false;
                    } else {
                        indent += "    ";
                    }
                }

                if (eventType == XmlPullParser.END_TAG) {

                    int length = indent.length();

                    // The length check stops the indent at empty, so an extra END_TAG cannot make
                    // substring throw.
                    if (length > 3) {
                        indent = indent.substring(0, length - 4);
                    } else {
                        indent = indent.substring(0, 0);
                    }
                }

                // getAttributeCount returns -1 when the event is not a START_TAG, so lines are
                // written only for start tags, one per attribute, as: indent, tag, name="value".
                for (int i = 0; i < xml.getAttributeCount(); i++) {
                    strResult += (indent + xml.getName() + " " + xml.getAttributeName(i) + "=\"" + xml.getAttributeValue(i) + "\"\n");
                }

            }
            xml.close();
            result = strResult;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            result = "Manifest Read fail." + e.toString();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            result = "Manifest Read fail." + e.toString();
        } catch (IOException e) {
            e.printStackTrace();
            result = "Manifest Read fail." + e.toString();
        } catch (RuntimeException e) {
            e.printStackTrace();
            result = "Manifest Read fail." + e.toString();
        } catch (Exception e) {
            e.printStackTrace();
            result = "Manifest Read fail." + e.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            result = "Manifest Read fail. " + e.toString();
        }

        return result;
    }

    public static boolean isRunningForeground(Context context) {
        boolean result = false;
        boolean isScreenOn = false;

        ToyLog.d("build version:" + Build.VERSION.SDK_INT);

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // isInteractive exists from API 20; older versions only offer isScreenOn.
        if (Build.VERSION.SDK_INT >= 20) {
            isScreenOn = powerManager.isInteractive();
        } else {
            isScreenOn = powerManager.isScreenOn();
        }

        // With the screen off the method returns false without looking at tasks or processes.
        if (isScreenOn) {
            if (Build.VERSION.SDK_INT < 21) {

                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                String currentPackage = "";
                @SuppressWarnings("deprecation")
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                if (taskInfo != null && taskInfo.size() > 0) {
                    currentPackage = taskInfo.get(0).topActivity.getClassName();
                }
                result = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName().equals(currentPackage);
            } else {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // From API 21 this checks process importance. The result is true if any process at
                // IMPORTANCE_FOREGROUND lists this package in pkgList.
                List<ActivityManager.RunningAppProcessInfo> appProcess = am.getRunningAppProcesses();

                if (appProcess != null && appProcess.size() > 0) {
                    for (ActivityManager.RunningAppProcessInfo process : appProcess) {
                        if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            for (String activeProcess : process.pkgList) {
                                if (activeProcess.equals(context.getPackageName())) {
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

}
