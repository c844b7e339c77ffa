/*
 * Combines registered quick and deep check tasks and child targets into one health result. Both
 * public verify calls go through a replaceable Strategy, which decides whether to run a check now,
 * reuse the last DeepCheck result or start one in the background. Each DeepCheck run stores its
 * result and finish time in volatile fields that strategies read. A fair lock and a running flag
 * make concurrent DeepCheck callers wait for the run in progress and share its result.
 */
package com.draratro.csx.sagent.fw.healthcheck;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * {@link HealthCheckTarget} のリファレンス実装。
 * 具象クラスで以下の定義が可能。<br />
 * <ul>
 * <li>QuickCheck 処理</li>
 * <li>DeepCheck 処理</li>
 * <li>HealthCheck の連動するインスタンス群 (本インスタンスの QuickCheck は子のQuickCheckを連鎖実行する)</li>
 * </ul>
 *
 *
 */
public class HealthCheckSupport implements HealthCheckTarget {

	public static abstract class Strategy {

		/**
		 * Answers false to both kinds of request without running any task; the no-argument
		 * constructor uses it.
		 */
		public static final Strategy ALWAYS_UNHEALTHY = new Strategy() {

			@Override
			protected boolean execute(boolean isDeep, HealthCheckSupport context) {
				return false;
			}
		};

		/**
		 * Uses the base behaviour: every request runs the matching check synchronously.
		 */
		public static final Strategy DEFAULT = new Strategy() {
		};

		/**
		 * 最初は DeepCheck を実行し、その結果にもとづいて QuickCheck を実行するストラテジ。
		 * {@code HealthCheckSupport#verifyHealthQuickly()} のコール時に DeepCheck の結果が存在しない場合、
		 * DeepCheck をバックグラウンドで発火させ、false を返す。
		 */
		public static final Strategy DEEPLY_AT_FIRST = new Strategy() {

			@Override
			protected boolean executeQuickCheck(HealthCheckSupport context) {

				if (context.hasDeepCheckResult()) {
					// The && short-circuits, so a failed last DeepCheck returns false without
					// running the quick tasks.
					return context.getLastDeepCheckResult() && context.executeQuickCheck();
				} else {
					this.triggerDeepCheck(context);
					return false;
				}
			}
		};

		private static final ThreadFactory BACKGROUND_WORKER_THREAD_FACTORY =
				new ThreadFactoryBuilder().setNameFormat("HealthCheckSupport.Strategy-%d").build();

		/**
		 * A fixed pool of 10 threads, static and therefore shared by every Strategy and every
		 * context in the JVM.
		 */
		private static final ExecutorService BACKGROUND_WORKER = Executors.newFixedThreadPool(10, BACKGROUND_WORKER_THREAD_FACTORY);

		/**
		 * Holds at most one pending background DeepCheck Future per context object.
		 */
		private static final Map<Object, Future<Boolean>> TRIGGERED_DEEP_CHECK_CONTEXT_HOLDER = new ConcurrentHashMap<>();

		protected boolean execute(boolean isDeep, HealthCheckSupport context) {

			if (isDeep) {
				return this.executeDeepCheck(context);
			} else {
				return this.executeQuickCheck(context);
			}
		}

		protected boolean executeQuickCheck(HealthCheckSupport context) {
			return context.executeQuickCheck();
		}

		protected boolean executeDeepCheck(HealthCheckSupport context) {
			return context.executeDeepCheck();
		}

		protected final Future<Boolean> triggerDeepCheck(final HealthCheckSupport context) {

			// The lookup, submit and put happen under the context's monitor, so concurrent
			// triggers for one context share a single Future instead of starting several runs.
			synchronized (context) {

				Future<Boolean> result = TRIGGERED_DEEP_CHECK_CONTEXT_HOLDER.get(context);
				if (result == null) {
					result = BACKGROUND_WORKER.submit(new Callable<Boolean>() {

						@Override
						public Boolean call() {
							try {
								return context.executeDeepCheck();
							} finally {
								// The removal takes the same monitor, so it cannot run before the
								// put below, even if the check finishes at once. Without this, a
								// finished Future could stay in the map and later triggers would
								// return it without running anything.
								synchronized (context) {
									TRIGGERED_DEEP_CHECK_CONTEXT_HOLDER.remove(context);
								}
							}
						}
					});

					TRIGGERED_DEEP_CHECK_CONTEXT_HOLDER.put(context, result);
				}

				return result;
			}
		}

		/**
		 * Returns the shared pool itself, not a wrapper. Shutting it down would make every later
		 * submit in triggerDeepCheck be rejected.
		 */
		public static ExecutorService getBackgroundWorker() {
			return BACKGROUND_WORKER;
		}
	}

	/**
	 * CopyOnWriteArrayList lets checks iterate a snapshot while other threads register tasks.
	 */
	private final List<Callable<Boolean>> mQuickChecks =
			new CopyOnWriteArrayList<>();

	private final List<Callable<Boolean>> mDeepChecks =
			new CopyOnWriteArrayList<>();

	private final List<HealthCheckTarget> mChildren =
			new CopyOnWriteArrayList<>();

	/**
	 * The lock is fair, so threads blocked on it acquire it in arrival order. The condition is
	 * signalled when a DeepCheck ends. The separate mutex serializes executeDeepCheckInternal
	 * itself.
	 */
	private final ReentrantLock mDeepCheckLock = new ReentrantLock(true);
	private final Condition mDeepCheckFinished = mDeepCheckLock.newCondition();
	private final Object mDeepCheckMutex = new Object();

	/**
	 * DeepCheck が実行中かどうかのフラグ
	 */
	private boolean mIsRunningDeepHealthCheck;

	/**
	 * Epoch milliseconds at the end of the last DeepCheck, successful or not. Null until the first
	 * run finishes.
	 */
	private volatile Long mLastDeepCheckFinished;

	/**
	 * Null until the first DeepCheck completes or throws; after that it is only ever set to true
	 * or false.
	 */
	private volatile Boolean mLastDeepCheckResult;

	private volatile Strategy mStrategy;

	/**
	 * A strategy is required; there is no null fallback.
	 */
	public HealthCheckSupport(Strategy strategy) {

		Preconditions.checkNotNull(strategy);

		mStrategy = strategy;
	}

	public HealthCheckSupport() {
		// With ALWAYS_UNHEALTHY, every verify call returns false until setStrategy installs
		// another strategy.
		this(Strategy.ALWAYS_UNHEALTHY);
	}

	/**
	 * ストラテジに委譲して QuickCheck を実行する。
	 *
	 * @return アプリケーションとして適切な QuickCheck の実行結果
	 */
	@Override
	public boolean verifyHealthQuickly() {
		return mStrategy.execute(false, this);
	}

	/**
	 * ストラテジに委譲して DeepCheck を実行する。
	 *
	 * @return アプリケーションとして適切な DeepCheck の実行結果
	 */
	@Override
	public boolean verifyHealthDeeply() {
		return mStrategy.execute(true, this);
	}

	public void addQuickHealthCheckTask(Callable<Boolean> check) {

		Preconditions.checkNotNull(check);
		mQuickChecks.add(check);
	}

	public void addDeepHealthCheckTask(Callable<Boolean> check) {

		Preconditions.checkNotNull(check);
		mDeepChecks.add(check);
	}

	public void addChild(HealthCheckTarget child) {

		Preconditions.checkNotNull(child, "child");
		// This compares references, so it rejects only the instance itself.
		Preconditions.checkArgument(child != this, "child != this");
		mChildren.add(child);
	}

	public HealthCheckSupport setStrategy(Strategy strategy) {

		Preconditions.checkNotNull(strategy);
		// The field is volatile, so the next verify call on any thread uses the new strategy.
		// Returning this allows chained calls.
		mStrategy = strategy;
		return this;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	List<Callable<Boolean>> getQuickHealthCheckTaskList() {
		return mQuickChecks;
	}

	List<Callable<Boolean>> getDeepHealthCheckTaskList() {
		return mDeepChecks;
	}

	List<HealthCheckTarget> getChildren() {
		return mChildren;
	}

	Strategy getStrategy() {
		return mStrategy;
	}

	/**
	 * Stops at the first failure: tasks run in registration order before any child. With tasks
	 * [true, false], no child is asked. Empty lists give true. An exception from a task or child
	 * gives false.
	 */
	protected boolean executeQuickCheck() {

		try {
			for (Callable<Boolean> check : mQuickChecks) {
				if (!check.call()) {
					return false;
				}
			}

			for (HealthCheckTarget child : mChildren) {
				if (!child.verifyHealthQuickly()) {
					return false;
				}
			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * DeepCheckを実行します。DeepCheck タスクもしくは子の実行時例外は false として処理されます。
	 * 他スレッドで DeepCheck が実行中の場合、その完了を待って結果を返します。
	 */
	boolean executeDeepCheck() {

		// Testing and setting the running flag under the lock lets exactly one thread run the
		// check while any others wait.
		mDeepCheckLock.lock();
		try {
			if (mIsRunningDeepHealthCheck) {
				// Interrupts do not end this wait; only the signalAll at the end of the running
				// call releases it.
				mDeepCheckFinished.awaitUninterruptibly();
				// The running thread stores a result before signalling, on success and on a throw
				// alike, so a value is present here.
				Preconditions.checkNotNull(mLastDeepCheckResult);
				return mLastDeepCheckResult;
			}

			mIsRunningDeepHealthCheck = true;
		} finally {
			mDeepCheckLock.unlock();
		}

		try {
			// Runs outside the lock, so later callers can take the lock, see the flag and park on
			// the condition.
			final boolean result = this.executeDeepCheckInternal();

			mLastDeepCheckResult = result;

			return result;
		} catch (Throwable e) {
			// A failed run records false before rethrowing. Waiting callers get false, while this
			// caller gets the exception.
			mLastDeepCheckResult = false;
			throw e;
		} finally {
			// Set in finally, so failed runs also restart the interval that
			// FixedIntervalDeepHealthCheckStrategy measures.
			mLastDeepCheckFinished = System.currentTimeMillis();

			mDeepCheckLock.lock();
			try {
				mIsRunningDeepHealthCheck = false;
				mDeepCheckFinished.signalAll();
			} finally {
				mDeepCheckLock.unlock();
			}
		}
	}

	/**
	 * Unlike the quick path, every task and child runs even after a failure, because results are
	 * combined with &=. Tasks returning [true, false, true] all run and give false. A task's
	 * Exception or a child's RuntimeException counts as false; an Error propagates.
	 */
	protected boolean executeDeepCheckInternal() {

		synchronized (mDeepCheckMutex) {
			boolean result = true;

			for (Callable<Boolean> check : mDeepChecks) {
				try {
					result &= check.call();
				} catch (Exception e) {
					result = false;
				}
			}

			for (HealthCheckTarget child : mChildren) {
				try {
					result &= child.verifyHealthDeeply();
				} catch (RuntimeException e) {
					result = false;
				}
			}

			return result;
		}
	}

	/**
	 * 最後に実行された DeepCheck の結果を返します。
	 *
	 * @return 最後に実行された DeepCheck の結果。過去に実行された DeepCheck が存在しない場合、<i>null</i> 。
	 */
	public final Boolean getLastDeepCheckResult() {

		return mLastDeepCheckResult;
	}

	/**
	 * 最後に実行された DeepCheck の終了日時をDate形式で返します。
	 *
	 * @return 最後に実行された DeepCheck の終了時刻。過去に実行された DeepCheck が存在しない場合、<i>null</i> 。
	 */
	public final Date getLastDeepCheckFinished() {

		// The volatile field is read once, so the null test and the conversion see the same value.
		// Each call returns a new Date.
		Long lastDeepCheck = mLastDeepCheckFinished;
		return lastDeepCheck == null ? null : new Date(lastDeepCheck);
	}

	/**
	 * DeepCheck の結果が存在するかどうかを返します。
	 *
	 * @return 過去に実行された DeepCheck の結果が存在する場合、<i>true</i> 。
	 */
	public final boolean hasDeepCheckResult() {

		return mLastDeepCheckResult != null;
	}
}
