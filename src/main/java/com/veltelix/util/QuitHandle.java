/*
 * GameActivity answers with finish(), which ValtarenTest checks through isFinishing.
 */
package com.veltelix.util;

/** 游戏Activity实现此接口，在确认退出时被通知 */
public interface QuitHandle {
	public void notifyQuit();
}
