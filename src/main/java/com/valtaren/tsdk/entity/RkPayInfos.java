/*
 * Filled by the caller before rkPay. RkPayTest shows the fields reaching the order form as
 * productId, productName, cpmoney, cpserver and cpext, with gameInfo sent as a JSON object in
 * cpgameinfo.
 */
package com.valtaren.tsdk.entity;

import java.util.Map;

/** 支付请求：商品、订单与游戏角色信息 */
public class RkPayInfos {
	private String _proId;
	private String _proName;
	private String _proDes;
	private String _orderId;
	/**
	 * A float, so the order's cpmoney reads "6.0" for a price of 6.
	 */
	private float _proPrice;
	private String _userServer;
	private String _cpUserInfo;
	/**
	 * setGameInfo keeps the caller's map itself, so later changes the caller makes to that map are
	 * seen here.
	 */
	private Map<String, String> gameInfo;

	public String get_proId() {
		return _proId;
	}

	public void set_proId(String _proId) {
		this._proId = _proId;
	}

	public String get_proName() {
		return _proName;
	}

	public void set_proName(String _proName) {
		this._proName = _proName;
	}

	public String get_proDes() {
		return _proDes;
	}

	public void set_proDes(String _proDes) {
		this._proDes = _proDes;
	}

	public String get_orderId() {
		return _orderId;
	}

	public void set_orderId(String _orderId) {
		this._orderId = _orderId;
	}

	public float get_proPrice() {
		return _proPrice;
	}

	public void set_proPrice(float _proPrice) {
		this._proPrice = _proPrice;
	}

	public String get_userServer() {
		return _userServer;
	}

	public void set_userServer(String _userServer) {
		this._userServer = _userServer;
	}

	public String get_cpUserInfo() {
		return _cpUserInfo;
	}

	public void set_cpUserInfo(String _cpUserInfo) {
		this._cpUserInfo = _cpUserInfo;
	}

	/** 游戏角色信息：Role_Id, Role_Grade, Role_Balance, Role_Vip, Role_UserParty, Server_Name */
	public Map<String, String> getGameInfo() {
		return gameInfo;
	}

	public void setGameInfo(Map<String, String> gameInfo) {
		this.gameInfo = gameInfo;
	}
}
