/*
 * Declares the init and destory callbacks for objects whose lifecycle is controlled from outside.
 */
package com.draratro.csx.sagent.fw.common;

/**
 * ライフサイクルを制御するリスナ。
 */
public interface LifecycleListener {

	public void init();

	public void destory();
}
