package com.u3d.plugins;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

/**
 * Holds the game's one WeChat API object and the command number of WeChat's answers to Unity.
 */
public class WechatUtil {
    // The game's WeChat AppID, set by the game before its first call to WeChat.
    public static String APP_ID;

    // Command number of every WeChat answer but a mini-program launch's.
    public static int WX_CMD = 18;

    private static IWXAPI api;

    /**
     * Created once, on the first call, from the activity and APP_ID of that moment; later changes
     * to either are ignored.
     */
    public static IWXAPI GetAPI() {
        if( api == null ) {
            api = WXAPIFactory.createWXAPI( UnityPlayer.currentActivity, APP_ID );
        }
        return api;
    }
}
