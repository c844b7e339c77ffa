/*
 * Limits how often DeepCheck runs, based on the finish time of the last DeepCheck that the
 * HealthCheckSupport context records. Inside the interval, both kinds of request get the cached
 * DeepCheck result instead of a new run.
 */
package com.draratro.csx.sagent.fw.healthcheck;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 一定間隔で DeepHealthCheck を実行するためのストラテジ実装。<br />
 * <br />
 * 本クラスは以下の通り動作する。<br />
 * <ul>
 * <li>前回の DeepCheck の終了から一定間隔が経過している(もしくは未実行の)場合
 *   <ul>
 *   <li>DeepCheck 要求であれば DeepCheck を実行し、その結果を返す</li>
 *   <li>QuickCheck 要求であれば新しい DeepCheck をバックグラウンドで発火させる</li>
 *   </ul>
 * </li>
 * <li>それ以外の場合、最後に実行された DeepCheck の結果を返す。結果が存在しない場合は QuickCheck の結果を返す</li>
 * </ul>
 *
 */
public class FixedIntervalDeepHealthCheckStrategy extends HealthCheckSupport.Strategy {

	private final long mMinimumInterval;

	public FixedIntervalDeepHealthCheckStrategy(long interval, TimeUnit intervalUnit) {
		// Stored in milliseconds so it can be added directly to Date.getTime(); for example, 5
		// MINUTES becomes 300000.
		mMinimumInterval = TimeUnit.MILLISECONDS.convert(interval, intervalUnit);
	}

	@Override
	protected boolean execute(boolean isDeep, HealthCheckSupport context) {

		if (this.canExecuteDeepCheck(context)) {
			if (isDeep) {
				return this.executeDeepCheck(context);
			} else {
				// The background run does not block this call. The value returned below is
				// therefore still the previous DeepCheck result, or a QuickCheck result on the
				// very first request.
				this.triggerDeepCheck(context);
			}
		}

		// A deep request made inside the interval also ends here. It gets the cached result, or a
		// QuickCheck result if no DeepCheck has ever finished.
		Boolean deepCheckResult = context.getLastDeepCheckResult();
		return deepCheckResult == null ? this.executeQuickCheck(context) : deepCheckResult.booleanValue();
	}

	protected boolean canExecuteDeepCheck(HealthCheckSupport context) {
		Date finishedAt = context.getLastDeepCheckFinished();
		if (finishedAt == null) {
			return true;
		} else {
			// The comparison is strict. If the last check finished at 10000 ms and the interval is
			// 3000, a new DeepCheck is allowed only once the clock passes 13000.
			long nextInvoked = finishedAt.getTime() + mMinimumInterval;
			return nextInvoked < System.currentTimeMillis();
		}
	}
}
