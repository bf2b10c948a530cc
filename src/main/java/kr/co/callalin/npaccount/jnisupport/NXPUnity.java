package kr.co.callalin.npaccount.jnisupport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NXPUnity {
    public static void unitySendMessage(String gameObject, String methodName, String message) {
        // Looked up by reflection so this class has no compile-time dependency on Unity; when
        // the Unity player is absent the message is dropped without error.
        Class unityPlayerClass = getUnityPlayerClass();
        if (unityPlayerClass != null) {
            try {
                // The signature must be exactly three String parameters; otherwise
                // NoSuchMethodException is thrown and printed.
                Method unitySendMessageMethod = unityPlayerClass.getMethod("UnitySendMessage", new Class[]{String.class, String.class, String.class});
                // UnitySendMessage is static, so the receiver is null.
                unitySendMessageMethod.invoke(null, new Object[]{gameObject, methodName, message});
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the class is not on the classpath.
     */
    public static Class getUnityPlayerClass() {
        // Looked up on every call rather than cached, so each message repeats the class search.
        Class c = null;
        try {
            c = Class.forName("com.unity3d.player.UnityPlayer");
        } catch (ClassNotFoundException ignore) {
            // ignore
        }
        return c;
    }
}
