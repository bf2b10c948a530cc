/*
 * Stand-in for the Unity runtime's UnityPlayer, which is not served here: the game's current
 * Activity, and UnitySendMessage, which hands a message to a method of a game object. The stand-in
 * has no game objects; it keeps the messages in order, as "gameObject.method:message", for the
 * game to take.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    public static final List<String> sentMessages = new ArrayList<>();

    public static synchronized void UnitySendMessage(String gameObject, String methodName, String message) {
        sentMessages.add(gameObject + "." + methodName + ":" + message);
    }
}
