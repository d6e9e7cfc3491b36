/*
 * Declares the operations each channel adapter supplies to the game: initialization, listener
 * registration, login, logout, exit, payment, event reporting, lifecycle forwarding and two
 * queries. Most results reach the game through the callback and listener objects passed in, not
 * through return values. Only rkGetErrorCode and rkGetPayMsgInfo hand data back directly.
 */
package com.valtaren.factory;

import android.app.Activity;
import android.content.Intent;

import com.valtaren.callbackinterface.QuitCallback;
import com.valtaren.callbackinterface.RkInitCallback;
import com.valtaren.callbackinterface.RkPayCallback;
import com.valtaren.callbackinterface.RkUserListener;
import com.valtaren.tsdk.entity.PayMsgInfo;
import com.valtaren.tsdk.entity.RkPayInfos;

import java.util.Map;

/**渠道SDK提供的统一接口
 *
 */
public interface SDKInterface {
	
	/**
	 * 初始化
	 * @param act 传入activity
	 * @param cb  SDK回调给游戏的回调接口
	 * 
	 */
	public void rkInit(Activity act, RkInitCallback cb);
	
	/**
	 * 设置用户监听
	 * @param al 游戏那边的回调接口
	 */
	public void setUserListener(Activity act,RkUserListener al);
	
	/**
	 * 登陆
	 * 
	 * @param act 传入activity
	 * @param obj  调用者自定义参数，回调返回的时候带回。
	 */
	public void rkLogin(Activity act, Object obj);
	
	/**
	 * 注销
	 * @param act
	 * @param obj
	 */
	public void rkLogout(Activity act, Object obj);
	
	/**
	 * 退出
	 * @param act
	 * @param cb
	 */
	public void rkExit(Activity act, QuitCallback cb);
	
	/**
	 * 支付
	 * @param act
	 * @param rkpayinfo  支付信息
	 * @param cb 支付回调接口
	 */
	public void rkPay(Activity act, RkPayInfos rkpayinfo, RkPayCallback cb);	
	
	/**
	 * 数数统计相关接口
	 * @param act
	 * @param event_id 事件ID
	 * @param properties 事件属性
	 */
	public void rkExtendBi(Activity act, String event_id, Map<String, String> properties);
	/**
	 * SDK对应的生命周期
	 * @param act 
	 */
	public void rkOnResume(Activity act);
	
	/**
	 * Pause stage of the same lifecycle forwarding as rkOnResume; takes the Activity being paused.
	 */
	public void rkOnPause(Activity act);
	
	/**
	 * Stop stage of the lifecycle forwarding.
	 */
	public void rkOnStop(Activity act);
	
	/**
	 * Destroy stage of the lifecycle forwarding.
	 */
	public void rkOnDestory(Activity act);
	
	/**
	 * 错误代码
	 * @return
	 */
	public int rkGetErrorCode();
	
	/**获取支付信息
	 * @return
	 */
	public PayMsgInfo rkGetPayMsgInfo();
	
	/**
	 * Takes exactly the arguments of Activity.onActivityResult, so a host Activity can pass its
	 * result through unchanged.
	 */
	public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data);
	
	/**
	 * Restart stage, which in the Activity lifecycle comes when a stopped Activity returns.
	 */
	public void rkOnReStart(Activity act);
}
