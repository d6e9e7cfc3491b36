/*
 * Bridges the game to the Downjoy channel SDK through one shared instance. rkInit copies app
 * meta-data into static config and creates the Downjoy object that login, payment, logout and
 * lifecycle calls use. rkLogin opens the channel login and then checks the token with the game
 * server on a NetUtils thread. rkPay posts an order to the server on another thread before opening
 * the channel payment dialog. Background threads never call the game directly: they post to
 * callbackHandler, which manages progress dialogs and calls the listener or pay callback. The
 * expected order is rkInit, rkUserListener, rkLogin, then rkPay.
 */
package com.valtaren.tsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;
import com.valtaren.callbackinterface.QuitCallback;
import com.valtaren.callbackinterface.RkInitCallback;
import com.valtaren.callbackinterface.RkPayCallback;
import com.valtaren.callbackinterface.RkUserListener;
import com.valtaren.factory.ExtraData;
import com.valtaren.net.GetResultCallback;
import com.valtaren.net.NetConstants;
import com.valtaren.net.NetUtils;
import com.valtaren.tsdk.entity.LoginUserInfo;
import com.valtaren.tsdk.entity.RkPayInfos;
import com.valtaren.utils.AppConfig;
import com.valtaren.utils.HttpTool;
import com.valtaren.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端SDK主类
 *
 */
public class RKPlatformManager {

    public static final String TAG = RKPlatformManager.class.getSimpleName();
    /**
     * Holds the single instance, created by the first getInstance call.
     */
    private static RKPlatformManager INSTANCE = null;

    private RkInitCallback rkInitCallback;

    private RkUserListener userListener;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates the singleton. That thread must be the main thread for the dialog work below.
     * Every dialog and game callback here is touched only inside this handler.
     */
    Handler callbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Posted by loginVerify when the server answers rc "0". The spinner from message
                // 1001 is closed before the listener hears of the login.
                case HandlerConstants.LOGIN_SUCCESS:
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    // Returns the LoginUserInfo built in rkLogin together with the text of the
                    // caller's login object.
                    userListener.onLoginSuccess(userInfo, loginStr);
                    break;
                // Posted for a non-zero rc, unparsable JSON or a failed request during
                // verification.
                case HandlerConstants.LOGIN_FAIL:
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    userListener.onLoginFailed("loginFail", loginStr);
                    break;
                // Posted by every logout outcome in rkLogout, so the game receives onLogout even
                // when the channel logout reports an error.
                case 3:
                    userListener.onLogout("logout");
                    break;
                // Posted from the channel login success callback, so the spinner is created on
                // this handler's thread before verification starts. Relies on loginAct set in
                // rkLogin.
                case 1001:
                    progressDialog = new ProgressDialog(loginAct);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage("用户信息验证中...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    break;
                // Carries the raw order response from rkPay's thread in msg.obj. The order dialog
                // is closed first, whatever the result.
                case 100:
                    dlg.dismiss();
                    String result = (String) msg.obj;
                    if (null != result && !result.equals("")) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String rc = json.getString("rc");
                            // An rc of "0" means the order was created. For an amount of "6.00",
                            // the dialog opens with 6.0f and the returned oid as order number. Any
                            // other rc, an empty or null body, or a missing key ends in onFail.
                            if ("0".equals(rc)) {
                                final JSONObject content = json.getJSONObject("content");
                                price = content.getString("amount");
                                oid = content.getString("oid");

                                float moneys = Float.parseFloat(price);
                                String productName = payInfo.get_proName();

                                // Runs on rkPayActivity captured in rkPay; each callback forwards
                                // straight to the game's pay callback.
                                downjoy.openPaymentDialog(rkPayActivity, moneys, productName, oid, new CallbackListener() {
                                    @Override
                                    public void onPaymentSuccess(String orderNo) {
                                        // Concatenation turns a null orderNo into the text "null"
                                        // instead of passing null.
                                        payCallback.onSuccess("" + orderNo);
                                    }

                                    @Override
                                    public void onPaymentError(DownjoyError error, String orderNo) {
                                        int errorCode = error.getMErrorCode();
                                        // 103: 用户取消支付
                                        if (errorCode == 103) {
                                            payCallback.onCancel();
                                        } else {
                                            payCallback.onFail("fail");
                                        }

                                    }

                                    @Override
                                    public void onError(Error error) {
                                        payCallback.onFail("fail");
                                    }
                                });
                            } else {
                                payCallback.onFail("fail");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            payCallback.onFail("fail");
                        }
                    } else {
                        payCallback.onFail("fail");
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Activity from the last rkInit call, used there to read meta-data.
     */
    private Activity rkInitActivity;
    private LoginUserInfo userInfo;
    /**
     * Text of the object passed to rkLogin, handed back unchanged to the listener on success or
     * server-side failure.
     */
    private String loginStr;
    private Activity loginAct;
    /**
     * Form fields of the order request, rebuilt on each rkPay and read by the posting thread.
     */
    private List<NameValuePair> params;
    private RkPayInfos payInfo;
    private Activity rkPayActivity;
    private RkPayCallback payCallback;
    /**
     * Order submission dialog from rkPay, dismissed when message 100 arrives.
     */
    private ProgressDialog dlg;
    /**
     * Raw order response, written by the posting thread before it sends message 100.
     */
    private String result;
    private String price;
    private String oid;
    /**
     * Login verification spinner, created on message 1001 and cancelled by the login result
     * messages.
     */
    ProgressDialog progressDialog;
    /**
     * Channel SDK object, created in rkInit and cleared in rkOnDestory; login, pay and logout need
     * it non-null.
     */
    private Downjoy downjoy;

    /**
     * Creates the instance on the first call and returns the same one afterwards, so every field
     * below is shared by all callers.
     */
    public static RKPlatformManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RKPlatformManager();
        }
        return INSTANCE;
    }

    private RKPlatformManager() {
    }

    /**
     * Each value is read from the Activity's meta-data into static config. A zero or empty value
     * is only logged, and initialization still goes on.
     */
    public void rkInit(Activity ctxs, RkInitCallback callbacks) {
        rkInitActivity = ctxs;
        rkInitCallback = callbacks;

        // 读取渠道分配的游戏信息
        //GID
        NetConstants.gid = Utils.getIntMetaData(rkInitActivity, "RK_GAMEID");
        // A gid of 0 counts as unset, but it is still sent as the gid parameter of the login and
        // order requests.
        if (NetConstants.gid == 0) {
            Log.e(TAG, "游戏gid传入值为空！");
        }
        //MERCHANT_ID
        AppConfig.MERCHANT_ID = String.valueOf(Utils
                .getIntMetaData(rkInitActivity, "RK_MERCHANT_ID"));
        // Integer ids are turned into text first, so an unset id is compared as the string "0".
        if (AppConfig.MERCHANT_ID == null || "0".equals(AppConfig.MERCHANT_ID)) {
            Log.e(TAG, "游戏MERCHANT_ID传入值为空！");
        }
        //AppId
        AppConfig.APPID = String.valueOf(Utils.getIntMetaData(ctxs, "RK_APPID"));
        if (AppConfig.APPID == null || "0".equals(AppConfig.APPID)) {
            Log.e(TAG, "游戏APPID传入值为空！");
        }

        //AppKey
        AppConfig.APPKEY = Utils.getStrMetaData(ctxs, "RK_APPKEY");
        if (AppConfig.APPKEY == null || "".equals(AppConfig.APPKEY)) {
            Log.e(TAG, "游戏APPKEY传入值为空！");
        }

        //SERVER_SEQ_NUM
        AppConfig.SERVER_SEQ_NUM = String.valueOf(Utils
                .getIntMetaData(ctxs, "RK_SERVER_SEQ_NUM"));
        if (AppConfig.SERVER_SEQ_NUM == null || "0".equals(AppConfig.SERVER_SEQ_NUM)) {
            Log.e(TAG, "游戏服务器SERVER_SEQ_NUM传入值为空！");
        }
        // RK_CHANNEL
        AppConfig.RK_CHANNEL = Utils.getStrMetaData(ctxs, "CHANNEL");
        if (AppConfig.RK_CHANNEL == null || "".equals(AppConfig.RK_CHANNEL)) {
            Log.e(TAG, "游戏RK_CHANNEL传入值为空！");
        }

        // Downjoy is created only after every config value above is set, because it is built from
        // those values.
        downjoy = Downjoy.getInstance(ctxs, AppConfig.MERCHANT_ID, AppConfig.APPID, AppConfig.SERVER_SEQ_NUM, AppConfig.APPKEY);
        downjoy.showDownjoyIconAfterLogined(true);
        downjoy.setInitLocation(1);
        // Called unconditionally with 0, so this callback never signals a missing key.
        rkInitCallback.onSuccess(0);
    }

    /**
     * Only stores the listener. It must be set before any login or logout result arrives, because
     * the handlers call it without a null check.
     */
    public void rkUserListener(final Activity act, final RkUserListener userListener) {
        this.userListener = userListener;
    }

    /**
     * login must be non-null, since its text is taken at once, and rkInit must have run so that
     * downjoy exists.
     */
    public void rkLogin(final Activity ctxs, Object login) {
        loginAct = ctxs;
        loginStr = login.toString();
        downjoy.openLoginDialog(ctxs, new CallbackListener() {
            @Override
            public void onLoginSuccess(Bundle loginInfo) {
                // The channel member id becomes the uid, and the token goes to server
                // verification. adult is always set to true here.
                String memberId = loginInfo.getString("dj_mid");
                String username = loginInfo.getString("dj_username");
                String token = loginInfo.getString("dj_token");

                userInfo = new LoginUserInfo();
                userInfo.setAdult(true);
                userInfo.setToken(token);
                userInfo.setUid(memberId);
                userInfo.setUser_name(username);
                // Posted before the network thread starts. Both this message and the later result
                // pass through the same handler queue, so the spinner exists before it is
                // cancelled.
                callbackHandler.sendEmptyMessage(1001);
                loginVerify(loginAct, memberId, token, userInfo);
            }

            @Override
            public void onLoginError(DownjoyError error) {
                int errorCode = error.getMErrorCode();
                String errorMsg = error.getMErrorMessage();
                // 100: 用户取消登录
                if (errorCode == 100) {
                    userListener.onLoginCancel();
                } else {
                    userListener.onLoginFailed("loginFail", errorMsg);
                }
            }

            @Override
            public void onError(Error error) {
                String errorMessage = error.getMessage();
                userListener.onLoginFailed("loginFail", "" + errorMessage);
            }
        });
    }

    /**
     * Sends plat, gid, uid and token as a GET. NetUtils pairs them by position with plat, gid, uid
     * and sid, so the token travels as sid. Both callbacks run on the NetUtils thread and
     * therefore only post messages.
     */
    private void loginVerify(final Activity ctx, String uid, String token, final LoginUserInfo userInfo) {
        new NetUtils(new GetResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String rc = json.getString("rc");

                    if ("0".equals(rc)) {
                        // The user is stored only after the server accepts; rkPay and
                        // rkGetLoginInfo read it from here.
                        ExtraData.getinstance().setLoginInfo(userInfo);
                        callbackHandler.sendEmptyMessage(HandlerConstants.LOGIN_SUCCESS);

                    } else {
                        callbackHandler.sendEmptyMessage(HandlerConstants.LOGIN_FAIL);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackHandler.sendEmptyMessage(HandlerConstants.LOGIN_FAIL);
                }
            }

            @Override
            public void onFail() {
                callbackHandler.sendEmptyMessage(HandlerConstants.LOGIN_FAIL);

            }
        }, NetConstants.plat
                , String.valueOf(NetConstants.gid)
                , uid, token).start();
    }

    /**
     * Needs a verified login, because the uid comes from ExtraData. Order state is kept in fields
     * so that message 100 can finish the payment later.
     */
    public void rkPay(Activity ctxs, final RkPayInfos rkPayInfo, RkPayCallback callbacks) {

        rkPayActivity = ctxs;
        payCallback = callbacks;
        payInfo = rkPayInfo;
        Map<String, String> mProductionInfo = payInfo.getGameInfo();
        //游戏角色信息
        JSONObject jsonObject = new JSONObject();
        // A missing map entry is put as null, which on Android's JSONObject leaves that key out of
        // the role JSON.
        try {
            jsonObject.put("Role_Id", mProductionInfo.get("Role_Id"));
            jsonObject.put("Role_Grade", mProductionInfo.get("Role_Grade"));
            jsonObject.put("Role_Balance", mProductionInfo.get("Role_Balance"));
            jsonObject.put("Role_Vip", mProductionInfo.get("Role_Vip"));
            jsonObject.put("Role_UserParty", mProductionInfo.get("Role_UserParty"));
            jsonObject.put("Server_Name", mProductionInfo.get("Server_Name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These names are the fields the order endpoint receives. cpext is concatenated with empty
        // text, so a null becomes the string "null".
        params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", ExtraData.getinstance().getLoginInfo().getUid()));
        params.add(new BasicNameValuePair("gid", String.valueOf(NetConstants.gid)));
        params.add(new BasicNameValuePair("plat", NetConstants.plat));
        params.add(new BasicNameValuePair("channel", AppConfig.RK_CHANNEL));
        params.add(new BasicNameValuePair("productId", payInfo.get_proId()));
        params.add(new BasicNameValuePair("productName", payInfo.get_proName()));
        params.add(new BasicNameValuePair("productInfo", payInfo.get_proDes()));
        params.add(new BasicNameValuePair("cporder", payInfo.get_orderId()));
        params.add(new BasicNameValuePair("cpmoney", String.valueOf(payInfo.get_proPrice())));
        params.add(new BasicNameValuePair("cpgameinfo", jsonObject.toString()));
        params.add(new BasicNameValuePair("cpserver", payInfo.get_userServer()));
        params.add(new BasicNameValuePair("cpext", payInfo.get_cpUserInfo() + ""));
        // Indeterminate and cancelable, so the user may close it early; message 100 still
        // dismisses it when the response arrives.
        dlg = ProgressDialog.show(rkPayActivity, null, "订单提交中...", true, true);

        // The POST runs off the handler's thread and returns its result through message 100
        // instead of calling the pay callback itself.
        new Thread() {
            @Override
            public void run() {
                result = HttpTool.post(NetConstants.orderUrl, params);
                Message msg = new Message();
                msg.what = 100;
                msg.obj = result;
                callbackHandler.sendMessage(msg);
            }

        }.start();
    }

    /**
     * Asks for confirmation first. Only the confirm button calls the channel logout; cancel just
     * closes the dialog.
     */
    public void rkLogout(final Activity act, Object logout) {
        Dialog alertDialog = new AlertDialog.Builder(act).setTitle("确定注销？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 登出帐号
                        downjoy.logout(act, new CallbackListener() {
                            @Override
                            public void onLogoutSuccess() {
                                callbackHandler.sendEmptyMessage(3);
                            }

                            @Override
                            public void onLogoutError(DownjoyError error) {
                                callbackHandler.sendEmptyMessage(3);
                            }

                            @Override
                            public void onError(Error error) {
                                callbackHandler.sendEmptyMessage(3);
                            }
                        });
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

    }

    /**
     * Confirm calls onExit, and cancel closes the dialog with no callback. Touches outside are
     * ignored and every key is consumed, so one of the two buttons must be chosen.
     */
    public void rkExit(Activity act, final QuitCallback callback) {
        Dialog exitDialog = new AlertDialog.Builder(act).setTitle("确定退出？")
                .setPositiveButton("确定",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onExit();
                            }
                        })
                .setNegativeButton("取消",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {
                // 拦截所有按键
                return true;
            }
        });
        exitDialog.show();

    }

    /**
     * Event reporting is accepted and ignored for this channel.
     */
    public void rkExtendBi(Activity context, String event_id,
                           Map<String, String> map) {
    }

    /**
     * Skipped until rkInit has created downjoy, and again after rkOnDestory has cleared it.
     */
    public void rkonResume(Activity context) {
        if (downjoy != null) {
            downjoy.resume(context);
        }
    }

    public void rkonPause(Activity context) {
        if (downjoy != null) {
            downjoy.pause();
        }
    }

    /**
     * Nothing to forward on stop for this channel.
     */
    public void rkOnStop(Activity context) {
    }

    /**
     * Clearing the field turns later resume and pause calls into no-ops. rkInit must run again
     * before login, pay or logout.
     */
    public void rkOnDestory(Activity act) {
        if (downjoy != null) {
            downjoy.destroy();
            downjoy = null;
        }
    }

    /**
     * Returns what loginVerify stored after a successful server check.
     */
    public LoginUserInfo rkGetLoginInfo() {
        return ExtraData.getinstance().getLoginInfo();
    }
}
