/*
 * Drives WXEntryActivity under Robolectric with intents built like WeChat's, then reads each JSON
 * message back from the lines UnityPlayer.UnitySendMessage logs under the tag "Unity". fromWeChat
 * wraps a bundled response or request with the package, content, version, checksum and token
 * extras. launch only creates the activity, so every check rests on what creation or a new intent
 * does. sentToUnity(i) indexes the log in send order, and each test counts from zero because
 * Robolectric clears the log before every test.
 */
package com.zendebex.bbjcs.wxapi;

import static com.zendebex.bbjcs.wxapi.WXEntryActivity.*;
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
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.u3d.plugins.UnityAppInterface;
import com.u3d.plugins.WechatUtil;
import com.unity3d.player.UnityPlayer;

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
        // WechatUtil.GetAPI builds its API from currentActivity, so a live activity is put there
        // before any launch.
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void loginAnswerReachesUnity() throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.transaction = transaction_Get_Auth;
        resp.code = "auth-code";
        resp.state = "game-state";

        // get() returns the created instance, and isFinishing shows it called finish on its own.
        WXEntryActivity activity = launch(fromWeChat(extras(resp))).get();

        JSONObject json = sentToUnity(0);
        assertEquals(WechatUtil.WX_CMD, json.getInt("cmd"));
        assertEquals(0, json.getInt("actiontype"));
        assertEquals("auth-code", json.getString("code"));
        assertEquals("game-state", json.getString("state"));
        assertTrue(activity.isFinishing());

        // The same response with another tag gives actiontype 8 instead of 0, so actiontype
        // follows the tag alone, while code still passes through.
        resp.transaction = transaction_on_login;
        launch(fromWeChat(extras(resp)));
        json = sentToUnity(1);
        assertEquals(8, json.getInt("actiontype"));
        assertEquals("auth-code", json.getString("code"));
    }

    @Test
    public void shareAnswersReachUnityWithTheirTag() throws Exception {
        // Order matters: the tag at index i must give actiontype i + 1, so transaction_Share_Text
        // gives 1 and transaction_Share_File gives 7.
        String[] tags = { transaction_Share_Text, transaction_Share_Image, transaction_Share_Video,
                transaction_Share_Music, transaction_Share_Emoji, transaction_Share_WebPage, transaction_Share_File };
        for (int i = 0; i < tags.length; i++) {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.transaction = tags[i];
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            resp.errStr = "cancelled";
            // Each pass sends exactly one message, so log index i matches loop index i.
            assertTrue(launch(fromWeChat(extras(resp))).get().isFinishing());

            JSONObject json = sentToUnity(i);
            assertEquals(WechatUtil.WX_CMD, json.getInt("cmd"));
            assertEquals(resp.getType(), json.getInt("type"));
            assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, json.getInt("errCode"));
            assertEquals("cancelled", json.getString("errStr"));
            assertEquals(i + 1, json.getInt("actiontype"));
            // Share answers carry no code field, unlike login answers.
            assertFalse(json.has("code"));
        }
    }

    @Test
    public void miniProgramAnswerSendsOnlyItsExtMsg() throws Exception {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.transaction = "launch";
        resp.extMsg = "from-mini-program";
        launch(fromWeChat(extras(resp)));

        JSONObject json = sentToUnity(0);
        // Only cmd and msg are present; type, errCode and actiontype are left out of this answer.
        assertEquals(2, json.length());
        assertEquals(UnityAppInterface.CMD_WX_LAUNCH_MINIPROGRAM, json.getInt("cmd"));
        assertEquals("from-mini-program", json.getString("msg"));

        // With a null tag the extMsg still arrives, so this answer does not depend on its tag.
        resp.transaction = null;
        launch(fromWeChat(extras(resp)));
        assertEquals("from-mini-program", sentToUnity(1).getString("msg"));
    }

    @Test
    public void requestsFromWeChatOnlyClose() throws Exception {
        Bundle get = new Bundle();
        // These are requests from WeChat, not responses, bundled the same way.
        new GetMessageFromWX.Req().toBundle(get);
        ShowMessageFromWX.Req showReq = new ShowMessageFromWX.Req();
        showReq.message = new WXMediaMessage();
        Bundle show = new Bundle();
        showReq.toBundle(show);

        assertTrue(launch(fromWeChat(get)).get().isFinishing());
        assertTrue(launch(fromWeChat(show)).get().isFinishing());
        // Neither request sends anything to Unity.
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
    }

    @Test
    public void runningActivityTakesTheNextAnswer() throws Exception {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.transaction = transaction_Share_Text;
        ActivityController<WXEntryActivity> running = launch(fromWeChat(extras(resp)));
        resp.transaction = transaction_Share_File;
        // newIntent hands a second answer to the same instance, which sends a second message with
        // actiontype 7.
        running.newIntent(fromWeChat(extras(resp)));

        assertEquals(7, sentToUnity(1).getInt("actiontype"));
    }

    @Test
    public void unknownUnsetOrForeignAnswers() throws Exception {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.transaction = "unknown";
        launch(fromWeChat(extras(resp)));
        // An unlisted tag gives actiontype -1, and so does a null tag below.
        assertEquals(-1, sentToUnity(0).getInt("actiontype"));

        resp.transaction = null;
        assertTrue(launch(fromWeChat(extras(resp))).get().isFinishing());
        assertEquals(-1, sentToUnity(1).getInt("actiontype"));
        resp.transaction = transaction_Share_Text;
        Intent foreign = fromWeChat(extras(resp));
        // Without wx_token_key the intent sends nothing, so the log still holds only the two
        // messages above.
        foreign.removeExtra("wx_token_key");
        launch(foreign);
        assertEquals(2, ShadowLog.getLogsForTag("Unity").size());
    }

    /** The intent WeChat sends: the answer's extras, checksummed as the SDK checks them. */
    private static Intent fromWeChat(Bundle extras) {
        // The checksum is computed from the same content, version and package put below, so a
        // change to one must reach both places.
        String content = "weixin://sendresp";
        int sdkVersion = 0x28000000;
        return new Intent().putExtras(extras)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_checksum", b.a(content, sdkVersion, "com.tencent.mm"))
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    private static Bundle extras(BaseResp resp) {
        Bundle extras = new Bundle();
        // toBundle writes the response's fields as the extras the activity reads back.
        resp.toBundle(extras);
        return extras;
    }

    private static ActivityController<WXEntryActivity> launch(Intent intent) {
        // Only create() runs; later lifecycle steps are never reached.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).create();
    }

    /** The i-th JSON string that reached Unity. */
    private static JSONObject sentToUnity(int i) throws Exception {
        // Each log line is the object name, method name and JSON, so the JSON starts at the first
        // brace.
        String msg = ShadowLog.getLogsForTag("Unity").get(i).msg;
        return new JSONObject(msg.substring(msg.indexOf('{')));
    }
}
