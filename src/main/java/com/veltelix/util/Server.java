package com.veltelix.util;

/** 游戏服务器 */
public class Server {
}
