/*
 * Handles reverse-invocation callbacks from the recipe engine. The target is looked up from the
 * component config and initialised with the helper and the exec context's history manager. If that
 * target reports a side effect, the callback thread blocks until the exec context's waitForDecided
 * returns, and only then is the target invoked. setClientRecipeExecContext must be called before
 * the first callback. coordinate and invoke are protected hooks, so a subclass can replace the
 * lookup or the call.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.client.service.lib.client_manager_service.ReverseInvokerCoodinator;
import com.draratro.csx.sagent.recipe.core.reverse_invoker.ReverseInvokerListener;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ReverseInvokerからコールバックされる時のリスナー実装です。
 * 
 */
public class ReverseInvokerListenerImpl implements ReverseInvokerListener {

    private final Logger mLogger = LoggerFactory.getLogger(ReverseInvokerListenerImpl.class);

    private final Context mContext;

    private final ReverseInvokerHelper mReverseInvokerHelper;

    /**
     * Not final because it is supplied after construction through the setter.
     */
    private ClientRecipeExecContext mClientRecipeExecContext;

    public ReverseInvokerListenerImpl(Context context, ReverseInvokerHelper gahHelper) {
        this.mContext = Preconditions.checkNotNull(context);
        this.mReverseInvokerHelper = Preconditions.checkNotNull(gahHelper);
    }

    public void setClientRecipeExecContext(ClientRecipeExecContext context) {
        this.mClientRecipeExecContext = Preconditions.checkNotNull(context);
    }

    /**
     * 逆起動が要求されたときに呼び出される処理です。<br>
     * 副作用のある命令の場合は、ユーザからの入力受付け状態が解除されるのを待ってから逆起動を行います。<br>
     * 
     * @param compoConfItem
     *            コンポーネント情報
     * @param parameterObj
     *            引数オブジェクト
     * @return 逆起動の実行結果を保持したObject
     * @throws InterruptedException
     *             スレッドへの割込みが発生した時
     */
    @Override
    public Object onReverseInvoke(ComponentConfigItem compoConfItem, Object parameterObj, Locale locale)
            throws InterruptedException {
        Preconditions.checkNotNull(compoConfItem);
        Preconditions.checkNotNull(parameterObj);
        Preconditions.checkNotNull(locale);
        // Fails with NullPointerException if setClientRecipeExecContext has not been called yet.
        Preconditions.checkNotNull(mClientRecipeExecContext);

        // 逆起動対象の取得
        ReverseInvokerTarget invokerTarget = this.coordinate(mContext,
                compoConfItem);
        // 逆起動対象の初期化
        invokerTarget.init(mReverseInvokerHelper,
                mClientRecipeExecContext.getHistoryManager(), compoConfItem);

        // ユーザからの入力を受け付ける別状態に遷移するようなUIへの命令(遷移やダイアログ表示)かどうか
        boolean hasSideEffect = invokerTarget.hasSideEffect(mContext,
                parameterObj, locale);
        // Only side-effecting targets wait; other targets are invoked immediately.
        if (hasSideEffect) {

            // ユーザからの入力受付け状態を解除するまで待つ
            mLogger.trace("onReverseInvoke() : ###### waitForDecided... ######");
            // Blocks the callback thread until the exec context reports a result.
            boolean isSuccess = mClientRecipeExecContext.waitForDecided();
            mLogger.trace("onReverseInvoke() : waitForDecided()={}", isSuccess);
            if (!isSuccess) {
                mLogger.trace(
                        "onReverseInvoke() : waitForDecided false. compoConfItem={}, input={}, locale={}", compoConfItem,
                        parameterObj, locale);
                // A false result is turned into InterruptedException, so the target is never
                // invoked and the caller treats the call as interrupted.
                throw new InterruptedException();
            }

        } else {
            mLogger.trace(
                    "onReverseInvoke() : ###### No SideEffect. ######");
        }

        mLogger.trace("onReverseInvoke() : ###### Now invoke ######");

        // 逆起動の実行
        return invoke(invokerTarget, mContext, parameterObj, locale);
    }

    /**
     * 逆起動対象のコーディネート処理。
     * 
     * @param context
     *            コンテキスト
     * @param compoConfItem
     *            コンポーネント設定項目オブジェクト
     * @return 逆起動対象オブジェクト
     */
    protected ReverseInvokerTarget coordinate(Context context, ComponentConfigItem compoConfItem) {
        // Delegates to the static coordinator; overriding this method is the way to substitute a
        // different target.
        return ReverseInvokerCoodinator.coodinate(context, compoConfItem);
    }

    protected Object invoke(ReverseInvokerTarget target, Context context, Object parameterObj, Locale locale)
            throws InterruptedException {
        return target.invoke(context, parameterObj, locale);
    }
}
