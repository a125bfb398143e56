package com.zendebex.bbjcs.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.a.b;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.u3d.plugins.UnityAppInterface;
import com.u3d.plugins.WechatUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Plays WeChat's part: launches WXEntryActivity with the intent WeChat sends and reads what reaches Unity. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Before
    public void startGame() {
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void loginAnswerReachesUnity() throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.transaction = WXEntryActivity.transaction_Get_Auth;
        resp.code = "auth-code";
        resp.state = "game-state";

        WXEntryActivity activity = launch(fromWeChat(extras(resp))).get();

        JSONObject json = sentToUnity().get(0);
        assertEquals(WechatUtil.WX_CMD, json.getInt("cmd"));
        assertEquals(0, json.getInt("actiontype"));
        assertEquals("auth-code", json.getString("code"));
        assertEquals("game-state", json.getString("state"));
        assertTrue(activity.isFinishing());
    }

    /** The intent WeChat sends: the answer's extras, checksummed as the SDK checks them. */
    static Intent fromWeChat(Bundle extras) {
        String content = "weixin://sendresp";
        int sdkVersion = 0x28000000;
        return new Intent().putExtras(extras)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_checksum", b.a(content, sdkVersion, "com.tencent.mm"))
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    static Bundle extras(BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        return extras;
    }

    static ActivityController<WXEntryActivity> launch(Intent intent) {
        return Robolectric.buildActivity(WXEntryActivity.class, intent).create();
    }

    /** The JSON strings that reached Unity, in order. */
    static List<JSONObject> sentToUnity() throws Exception {
        List<JSONObject> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            sent.add(new JSONObject(item.msg.substring(item.msg.indexOf('{'))));
        }
        return sent;
    }
}
