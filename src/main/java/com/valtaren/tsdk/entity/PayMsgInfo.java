package com.valtaren.tsdk.entity;

/** 支付信息 */
public class PayMsgInfo {
}
