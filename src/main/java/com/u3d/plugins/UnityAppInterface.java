package com.u3d.plugins;

import com.unity3d.player.UnityPlayer;

/**
 * Hands messages to Unity: each is one JSON string with a "cmd" command number.
 */
public class UnityAppInterface {
    // The GameObject and method in Unity that receive every message.
    public static final String UNITY_GAME_OBJECT = "AndroidSDKListener";
    public static final String UNITY_METHOD = "OnAndroidMessage";

    // Command number of a mini-program launch's answer.
    public static int CMD_WX_LAUNCH_MINIPROGRAM = 19;

    /**
     * Unity tells messages apart only by the JSON's "cmd", since every one goes to the same object
     * and method.
     */
    public static void SendMessageToUnity(String json) {
        UnityPlayer.UnitySendMessage( UNITY_GAME_OBJECT, UNITY_METHOD, json );
    }
}
