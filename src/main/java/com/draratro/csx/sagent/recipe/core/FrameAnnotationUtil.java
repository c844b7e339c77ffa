/*
 * Answers, by reflection, whether a node class is marked shareable, or whether its frame-taking
 * onInvoke or onAnalyze overload is. Null arguments are rejected by Guava's checkNotNull with a
 * NullPointerException.
 */
package com.draratro.csx.sagent.recipe.core;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;
import com.draratro.csx.sagent.recipe.semantics.Frame;

import java.lang.reflect.Method;

/**
 * <p>
 * レシピシェアリング用に、Node/Nodeメソッドに付与されたFrameアノテーションを扱うためのユーティリティ
 * </p>
 */
public final class FrameAnnotationUtil {

    private FrameAnnotationUtil() {
    }

    /**
     * フレームが扱えるNodeかどうかを判定します。<br/>
     * 対象のNodeにはFrameCapableNodeのアノテーションが付与されている必要があります。
     *
     * @param nodeClass チェック対象のNodeクラス
     * @return trueFrameが扱えるclassの場合
     */
    public static boolean isFrameCapableNode(Class<?> nodeClass) {
        Preconditions.checkNotNull(nodeClass);
        // FrameCapableNode is @Inherited, so a subclass of an annotated node class also counts as
        // frame-capable.
        return nodeClass.isAnnotationPresent(FrameCapableNode.class);
    }

    /**
     * フレームが扱える(@FrameCapable)onInvokeかどうかを判定します。
     *
     * @param node
     * @return
     */
    public static boolean hasFrameCapableOnInvoke(Node node) {
        Preconditions.checkNotNull(node);
        // For a NodeBase subclass the public onInvoke(DialogContext, Frame) always exists. The
        // answer then depends on whether the most-derived declaration carries @FrameCapable,
        // because method annotations are not inherited.
        return hasFrameMethod(node.getClass(), "onInvoke", DialogContext.class, Frame.class);
    }

    /**
     * フレームが扱える(@FrameCapable)onOnAnalyzeかどうかを判定します。
     *
     * @param node
     * @return
     */
    public static boolean hasFrameCapableOnAnalyze(Node node) {
        Preconditions.checkNotNull(node);
        return hasFrameMethod(node.getClass(), "onAnalyze", DialogContext.class, Frame.class);
    }

    /**
     * 指定のクラスに、指定のメソッドが存在するとき、そのメソッドがFrameCapableアノテーションを持つかを判定します。<br/>
     * ie. 存在しないとき、もしくは、存在してもFrameCapableアノテーションを持たない場合はfalseを返す。<br/>
     * 存在して、FrameCapableアノテーションを持つときはtrueを返す。
     *
     * @param clazz
     * @param methodName
     * @param parameterTypes
     * @return
     */
    private static boolean hasFrameMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        boolean match = false;
        try {
            // getMethod sees only public methods, inherited ones included. A missing method yields
            // false rather than an error, while a SecurityException is rethrown unchecked.
            Method method = clazz.getMethod(methodName, parameterTypes);
            match = method.isAnnotationPresent(FrameCapable.class);
        } catch (SecurityException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            // nop
        }
        return match;
    }

}
