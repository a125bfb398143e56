// Stand-in for Unity's engine class, which Unity's player supplies in the game: it only logs what reaches Unity.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Holds the game's running activity and takes the messages sent to Unity, writing each under the tag "Unity".
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + " " + message);
    }
}
