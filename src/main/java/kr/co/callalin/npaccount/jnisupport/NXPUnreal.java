/*
 * Forwards a message string to the Unreal side by reflection, so this class compiles and runs
 * without NPAForUnreal present; when that class cannot be loaded, sendMessageToUnreal does
 * nothing.
 */
package kr.co.callalin.npaccount.jnisupport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NXPUnreal {
    public static void sendMessageToUnreal(String message) {
        Class npaForUnrealClass = getNPAForUnrealClass();
        if (npaForUnrealClass != null) {
            try {
                Method sendMessageToUnrealMethod = npaForUnrealClass.getMethod("sendMessageToUnreal", new Class[]{String.class});
                // The null receiver requires a static sendMessageToUnreal(String) on the target;
                // the three reflection failures caught here are printed and not rethrown, so the
                // caller sees no error.
                sendMessageToUnrealMethod.invoke(null, new Object[]{message});
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public static Class getNPAForUnrealClass() {
        Class c = null;
        try {
            c = Class.forName("kr.co.callalin.npaccount.NPAForUnreal");
        } catch (ClassNotFoundException ignore) {
            // ignore
        }
        return c;
    }
}
