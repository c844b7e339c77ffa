package jp.co.draratro.agent.client.audio.bt;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code BtHeadsetMonitorStatesListener}, {@code BtManagerStatesListener}
 * などのリスナを任意のスレッドからadd()できるようにsynchronizedしたArrayList。
 * @param <T> {@code BtHeadsetMonitorStatesListener}, {@code BtManagerStatesListener}
 * などのリスナインタフェース
 */
public final class BtListenerList<T extends BtListener> extends ArrayList<T> {
    /**
     * 追加されたリスナのリストをクリアします。
     */
    @Override
    public synchronized void clear() {
        super.clear();
    }

    /**
     * 追加のためのリスナを保持します。
     * @param listener 追加するリスナ
     */
    @Override
    public synchronized boolean add(final T listener) {
        // Duplicates are kept, so a listener added twice is notified twice.
        return super.add(listener);
    }

    /**
     * すでに保持しているリスナの中から指定したリスナを削除します。
     * @param listener 削除するリスナ
     */
    @Override
    public synchronized boolean remove(final Object listener) {
        // Removes only the first equal entry.
        return super.remove(listener);
    }

    /**
     * 追加されたリスナのイテレータを直接取得するのでなく、
     * 追加されたリスナのシャロウコピーをListで取得します。
     * @return 登録されたリスナのシャロウコピー
     */
    public synchronized List<T> deepCopy() {
        // Copying under the lock gives callers a list that later add, remove or clear calls do not
        // change, so they can iterate without holding the lock.
        final List<T> copied = new ArrayList<T>();
        for (final T e : this) {
            copied.add(e);
        }
        return copied;
    }
}
