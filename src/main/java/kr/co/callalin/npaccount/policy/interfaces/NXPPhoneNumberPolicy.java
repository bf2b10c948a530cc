/*
 * Four calls on the phone-number policy: check whether one exists, read it for a number, store it
 * and delete it. Each one answers through its listener.
 */
package kr.co.callalin.npaccount.policy.interfaces;

import android.content.Context;

import kr.co.callalin.toy.listener.NPListener;

/**
 * The phone-number collection policy of one policy API version.
 */
public interface NXPPhoneNumberPolicy {
    void hasPolicy(Context context, NPListener listener);

    void getPolicy(Context context, String phoneNumber, NPListener listener);

    void putPolicy(String phoneNumber, NPListener listener);

    void deletePolicy(String phoneNumber, NPListener listener);
}
