/*
 * Receives WeChat SDK callbacks and forwards their results to Unity as JSON. onCreate and
 * onNewIntent pass the incoming intent to the API object from WechatUtil.GetAPI(), which calls
 * back onReq or onResp on this activity. onReq ignores the request and closes the activity. onResp
 * sends a mini-program launch result as a message carrying its extMsg. Any other response becomes
 * a message with its type, error fields, transaction tag and a numeric action type, plus login
 * fields for the two auth tags, and then the activity closes.
 */
package com.zendebex.bbjcs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.u3d.plugins.UnityAppInterface;
import com.u3d.plugins.WechatUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static String TAG = "MicroMsg.WXEntryActivity";

    /**
     * Tags matched against resp.transaction in onResp, where their order in the if-chain gives
     * actiontype 0 through 8; they are public and non-final, so a change elsewhere alters that
     * matching.
     */
    public static String transaction_Get_Auth = "Get_Auth";
    public static String transaction_Share_Text = "Share_Text";
    public static String transaction_Share_Image = "Share_Image";
    public static String transaction_Share_Video = "Share_Video";
    public static String transaction_Share_Music = "Share_Music";
    public static String transaction_Share_Emoji = "Share_Emoji";
    public static String transaction_Share_WebPage = "Share_WebPage";
    public static String transaction_Share_File = "Share_File";
    public static String transaction_on_login = "transaction_on_login";

    private static class MyHandler extends Handler {
        private final WeakReference<WXEntryActivity> wxEntryActivityWrk;

        public MyHandler(WXEntryActivity wxEntryActivity) {
            wxEntryActivityWrk = new WeakReference<WXEntryActivity>(wxEntryActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If handleIntent throws, only the stack trace is printed, and nothing in this method
            // finishes the activity in that case.
            WechatUtil.GetAPI().handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it rather than the one from
        // onCreate; unlike in onCreate, a throw from handleIntent here is not caught.
        setIntent(intent);

        WechatUtil.GetAPI().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Every request type, known or not, falls through to finish with no other handling.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                break;
            default:
                break;
        }
        this.finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e( "wechat callback" ,String.valueOf( resp.transaction ));

        try {
            // Example: a response whose transaction is "Share_Image" gets actiontype 2; a null
            // transaction stays at -1, since equals is called on the tag and so cannot throw.
            int actionttype = -1;
            // transaction must match one of these tags exactly; unknown or unset tags leave
            // actionttype at -1.
            if( transaction_Get_Auth.equals( resp.transaction ) ) actionttype = 0;
            else if( transaction_Share_Text.equals( resp.transaction ) ) actionttype = 1;
            else if( transaction_Share_Image.equals( resp.transaction ) ) actionttype = 2;
            else if( transaction_Share_Video.equals( resp.transaction ) ) actionttype = 3;
            else if( transaction_Share_Music.equals( resp.transaction ) ) actionttype = 4;
            else if( transaction_Share_Emoji.equals( resp.transaction ) ) actionttype = 5;
            else if( transaction_Share_WebPage.equals( resp.transaction ) ) actionttype = 6;
            else if( transaction_Share_File.equals( resp.transaction ) ) actionttype = 7;
            else if( transaction_on_login.equals( resp.transaction ) ) actionttype = 8;


            Log.e( "wechat callback" ,"actiontype = " + actionttype );


            // Mini-program launch results are picked by command type rather than by transaction,
            // so their message never carries an actiontype.
            if( ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM == resp.getType() ) {
                WXLaunchMiniProgram.Resp cb = (WXLaunchMiniProgram.Resp) resp;
                String extraData = cb.extMsg; //对应小程序组件 <button open-type="launchApp"></button> 中的 app-parameter 属性

                JSONObject json19 = new JSONObject();
                json19.put( "cmd" , UnityAppInterface.CMD_WX_LAUNCH_MINIPROGRAM );
                json19.put( "msg" , extraData );
                Log.e( "wechat callback" ,"json19 = " + json19.toString() );
                UnityAppInterface.SendMessageToUnity( json19.toString() );

            }else{
                JSONObject json = new JSONObject();
                json.put( "cmd" , WechatUtil.WX_CMD);
                json.put( "type" , resp.getType() );
                json.put( "errCode" , resp.errCode );
                json.put( "errStr" , resp.errStr );
                json.put( "transaction" , resp.transaction );
                json.put( "actiontype" , actionttype );
                // Auth fields are added only for the Get_Auth and transaction_on_login tags; if
                // such a response is not a SendAuth.Resp the cast throws, the catch prints it, and
                // nothing is sent to Unity.
                if( actionttype == 0  || actionttype == 8 ) {
                    SendAuth.Resp cb = (SendAuth.Resp) resp;
                    if (cb != null) {
                        json.put( "code", cb.code );
                        json.put( "url", cb.url );
                        json.put( "state", cb.state );
                        json.put( "lang", cb.lang );
                        json.put( "country", cb.country );
                    }
                }

                UnityAppInterface.SendMessageToUnity( json.toString() );
                Log.e( "wechat callback" ,"jsonelse = " + json.toString() );
            }

        }
        catch ( Exception ex )
        {
            // A failure while building or sending either message is only logged, so Unity receives
            // nothing for that response.
            ex.printStackTrace();
        }


        // Runs after the try block whether or not it failed, so the activity closes once a
        // response has been handled.
        finish();
    }
}
