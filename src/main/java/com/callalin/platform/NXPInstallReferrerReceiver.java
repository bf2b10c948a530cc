/*
 * Receives a broadcast that may carry a "referrer" extra, logs it, and hands the same intent on to
 * other receivers named in this receiver's own manifest meta-data. onReceive only logs and calls
 * dispatchEvent. dispatchEvent reads the meta-data of the component the intent was addressed to.
 * It treats each value as a class name, creates that class by reflection as a BroadcastReceiver
 * and calls its onReceive with the original context and intent. A failure for one entry is logged,
 * and the loop goes on to the next key.
 */
package com.callalin.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.callalin.core.log.ToyLog;

import java.util.Iterator;
import java.util.Set;

public class NXPInstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String referrer = intent.getStringExtra("referrer");

        ToyLog.dd("isOrderedBroadCast:" + isOrderedBroadcast() + ", resultCode:" + getResultCode() + ", resultData:" + getResultData());
        ToyLog.dd("onReceive Context:" + context + " intent:" + intent);
        ToyLog.dd("referrer:" + referrer);

        dispatchEvent(context, intent);
    }

    private void dispatchEvent(Context context, Intent intent) {
        if(intent==null) {
            ToyLog.d("intent is null in dispatchEvent");
            return;
        }

        try {
            ToyLog.dd("componentName:" + intent.getComponent());

            // Looks up the manifest entry of the component this intent targets; GET_META_DATA is
            // what makes metaData filled in.
            ActivityInfo receiverInfo = context.getPackageManager()
                    .getReceiverInfo(intent.getComponent(), PackageManager.GET_META_DATA);
            // A receiver declared without meta-data has none to hand the broadcast on to.
            if (receiverInfo.metaData == null) {
                return;
            }
            Set<String> metaSet = receiverInfo.metaData.keySet();

            Iterator<String> iter = metaSet.iterator();
            while(iter.hasNext()) {
                String key = iter.next();
                // Bundle.getString gives null for a value that is not a String, so Class.forName
                // then throws and the catch below handles it.
                String value = receiverInfo.metaData.getString(key);

                ToyLog.dd("meta key:" + key + " , meta value:" + value);
                try {
                    // The named class needs an accessible no-argument constructor and must be a
                    // BroadcastReceiver, or this line throws.
                    BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(value).newInstance();
                    if(receiver!=null) {
                        receiver.onReceive(context, intent);
                    }
                }catch(Exception e) {
                    // Every exception from creating or running one receiver lands here, so one bad
                    // entry does not stop the others.
                    ToyLog.dd("BroadcastReceiver class not found. name:" + value);
                }
            }

        } catch(PackageManager.NameNotFoundException e) {
            // Thrown when the component is not registered with the package manager; nothing is
            // forwarded then.
            ToyLog.dd("Package name not found. error:" + e.toString());
        }

    }

}
