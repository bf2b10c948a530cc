/*
 * Stand-in for the Unreal engine integration's Java side, which the host game brings and which is
 * not rebuilt here: sendMessageToUnreal hands a message to the engine. The stand-in has no engine;
 * it keeps the messages in order, for the game to take.
 */
package kr.co.callalin.npaccount;

import java.util.ArrayList;
import java.util.List;

public class NPAForUnreal {

    public static final List<String> sentMessages = new ArrayList<>();

    public static synchronized void sendMessageToUnreal(String message) {
        sentMessages.add(message);
    }
}
