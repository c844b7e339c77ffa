/*
 * Reports whether the running Android API level has reached fixed version codes by comparing
 * Build.VERSION.SDK_INT.
 */
package jp.co.draratro.agent.client.utils;

import android.os.Build;

public final class EnvironmentUtil {
    private void EnvironmentUtil() {
    }

    /**
     * 動作プラットフォームがMarshmallow以降かを返す
     *
     * @return Marshmallow以降ならtrue
     */
    public static boolean isAfterMarshmallow() {
        // Inclusive comparison: a device running exactly that version returns true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 動作プラットフォームがLollipop以降かを返す
     *
     * @return Lollipop以降ならtrue
     */
    public static boolean isAfterLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 動作プラットフォームがOreo以降かを返す
     *
     * @return Oreo以降ならtrue
     */
    public static boolean isAfterOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * 「ステータスバーの色を変える事ができるか」を返す（動作プラットフォームが5.0以降か）
     *
     * @return 5.0以降ならtrue
     */
    public static boolean canSetStatusBarColor() {
        // Delegates to isAfterLollipop, so both answers change together.
        return isAfterLollipop();
    }
}
