package com.draratro.csx.sagent.fw.healthcheck;

/**
 * HealthCheck は、"DeepCheck" と "QuickCheck" の2種類の定義を持つ。<br />
 * <br />
 * "QuickCheck" は、インスタンスの状態を検証するのに必要最小限の検査を行う。<br />
 * <br />
 * "DeepCheck" は、インスタンスの状態を完全に検証する。<br />
 * 高負荷になりうるため、高頻度で実行すべきではない。<br />
 *
 */
public interface HealthCheckTarget {

	/**
	 * Minimal check; meant to be cheap enough for frequent calls.
	 */
	public boolean verifyHealthQuickly();

	/**
	 * Full verification; costly, so it should not run often.
	 */
	public boolean verifyHealthDeeply();
}
