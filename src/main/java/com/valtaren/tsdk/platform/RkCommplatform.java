/*
 * Forwards each SDKInterface call to the RKPlatformManager instance obtained when this singleton
 * is built, passing activities, callbacks and arguments through unchanged. Results of init, login,
 * pay and exit come back through the supplied callbacks, not return values. Lifecycle hooks
 * (resume, pause, stop, destroy) are relayed the same way, so the host activity must call them
 * from its matching lifecycle methods.
 */
package com.valtaren.tsdk.platform;

import android.app.Activity;
import android.content.Intent;

import com.valtaren.callbackinterface.QuitCallback;
import com.valtaren.callbackinterface.RkInitCallback;
import com.valtaren.callbackinterface.RkPayCallback;
import com.valtaren.callbackinterface.RkUserListener;
import com.valtaren.factory.SDKInterface;
import com.valtaren.tsdk.RKPlatformManager;
import com.valtaren.tsdk.entity.LoginUserInfo;
import com.valtaren.tsdk.entity.PayMsgInfo;
import com.valtaren.tsdk.entity.RkPayInfos;

import java.util.Map;

public class RkCommplatform implements SDKInterface {

    /**
     * Assigned once in the constructor. It is public and non-final, so reassigning it redirects
     * every forwarded call.
     */
    public RKPlatformManager Channel;

    /**
     * Private so that the only instance is the one created by the Singleton holder.
     */
    private RkCommplatform() {
        Channel = RKPlatformManager.getInstance();
    }

    public static RkCommplatform getInstance() {
        return Singleton.instance;
    }

    /**
     * Holder idiom: the JVM initializes this class on the first getInstance call, creating the
     * instance lazily and exactly once under class-initialization locking.
     */
    private static class Singleton {
        private static RkCommplatform instance = new RkCommplatform();
    }

    @Override
    public int rkGetErrorCode() {
        return 0;
    }
    /**
     * The outcome of initialization is reported to initCallback, not returned.
     */
    @Override
    public void rkInit(final Activity act, RkInitCallback initCallback) {

        // 调用SDK初始化接口
        Channel.rkInit(act, initCallback);
    }

    /**
     * The interface name differs from the manager's; this maps setUserListener onto
     * rkUserListener.
     */
    @Override
    public void setUserListener(Activity act, RkUserListener userListener) {
        Channel.rkUserListener(act,userListener);
    }

    @Override
    public void rkLogin(final Activity act, Object obj) {
        Channel.rkLogin(act, obj);
    }

    
    /**
     * Not part of SDKInterface; returns whatever login info the manager currently holds.
     */
    public LoginUserInfo rkGeLoginInfo() {
        return Channel.rkGetLoginInfo();
    }

    /**
     * The payment result arrives through payCallback.
     */
    @Override
    public void rkPay(final Activity act, RkPayInfos rkPayInfo,
            RkPayCallback payCallback) {
        Channel.rkPay(act, rkPayInfo,payCallback);

    }

    @Override
    public PayMsgInfo rkGetPayMsgInfo() {
        return null;
    }

    @Override
    public void rkLogout(Activity act, Object obj) {
        Channel.rkLogout(act, obj);
    }

    @Override
    public void rkExit(Activity act, QuitCallback cb) {
        Channel.rkExit(act, cb);
    }

    
    public void rkRoleLogin(String type, String join_status, String role_id, String role_lv,
            String role_nm) {

    }

    
    public void rkCreateRole(String type, String join_status, String role_id,
            String role_nm) {

    }

    @Override
    public void rkOnDestory(Activity act) {
        Channel.rkOnDestory(act);

    }

    
    public String rkGetToken() {
        return null;
    }

    @Override
    public void rkOnReStart(Activity act) {


    }

    /**
     * The manager's methods are spelled rkonResume and rkonPause in lower case.
     */
    @Override
    public void rkOnResume(Activity act) {
        Channel.rkonResume(act);
    }

    @Override
    public void rkOnPause(Activity act) {
        Channel.rkonPause(act);
    }

    @Override
    public void rkOnStop(Activity act) {
        Channel.rkOnStop(act);
    }

    @Override
    public void onActivityResult(Activity act, int requestCode, int resultCode,
            Intent extension) {

    }

    /**
     * The event id and map are passed on as given.
     */
    @Override
    public void rkExtendBi(Activity mContext, String event_id,Map<String, String> map) {
        Channel.rkExtendBi(mContext, event_id,map);
    }

}
