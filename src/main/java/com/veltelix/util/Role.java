package com.veltelix.util;

/** 游戏角色 */
public class Role {
}
