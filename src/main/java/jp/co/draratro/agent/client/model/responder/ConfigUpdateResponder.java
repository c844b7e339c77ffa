/*
 * Relays data-install callbacks from OnConfigDataInstallListener to any number of registered
 * ConfigDataInstallListener objects. Each incoming callback is forwarded with the same arguments,
 * in registration order, on the caller's thread, with no filtering, logging or state kept between
 * calls. The callbacks fall into four phases, check, download, update and remove, each with
 * started, completed, failed and aborted variants, and download also reports progress. This class
 * enforces no order between them: listeners see exactly the sequence the installer produces, and
 * the boolean flag passes through untouched so a listener can tell the two data kinds apart.
 */
package jp.co.draratro.agent.client.model.responder;

import com.draratro.csx.sagent.client.data_install.data_install_executor.checker.DataInstallCheckerResult;
import com.draratro.csx.sagent.client.service.lib.config.OnConfigDataInstallListener;
import com.draratro.csx.sagent.util.data_install.DataInstallError;
import com.draratro.csx.sagent.util.data_install.DataInstallState;

import java.util.ArrayList;
import java.util.List;

/**
 * Config更新に関するイベントを受け取るリスナー
 */
public class ConfigUpdateResponder implements OnConfigDataInstallListener {
    /**
     * Listeners in the order added; duplicates are kept and receive each event once per entry.
     * Adding a listener during a dispatch loop makes the ArrayList iterator throw
     * ConcurrentModificationException.
     */
    private List<ConfigDataInstallListener> mConfigDataInstallListenerList = new ArrayList<>();

    /**
     * Configに関するイベントを受け取るインターフェースを実装したクラスを設定する。
     *
     * @param listener リスナー
     */
    public void addConfigDataInstallListener(ConfigDataInstallListener listener) {
        // Appends without a null check; a null entry would make the next dispatch throw
        // NullPointerException when its method is invoked.
        mConfigDataInstallListenerList.add(listener);
    }

    /**
     * Start of the check phase; nothing is known yet, so listeners receive only the flag.
     */
    @Override
    public void onCheckStarted(boolean definition) {
        // A listener that throws stops delivery to the listeners after it for this event, because
        // the exception leaves the loop; this applies to every forwarding method here.
        for (ConfigDataInstallListener listener : mConfigDataInstallListenerList) {
            listener.onCheckStarted(definition);
        }
    }

    /**
     * The state and checker result are passed as the same references the installer supplied, so if
     * they are mutable, changes made by one listener are visible to the listeners after it.
     */
    @Override
    public void onCheckCompleted(boolean definition, DataInstallState state, DataInstallCheckerResult result) {
        for (ConfigDataInstallListener listener : mConfigDataInstallListenerList) {
            listener.onCheckCompleted(definition, state, result);
        }
    }

    /**
     * Failure and abort are separate callbacks: failure carries a DataInstallError, abort carries
     * only the flag. The download, update and remove phases follow the same split.
     */
    @Override
    public void onCheckFailed(boolean definition, DataInstallError error) {
        for (ConfigDataInstallListener listener : mConfigDataInstallListenerList) {
            listener.onCheckFailed(definition, error);
        }
    }

    @Override
    public void onCheckAborted(boolean definition) {
        for (ConfigDataInstallListener listener : mConfigDataInstallListenerList) {
            listener.onCheckAborted(definition);
        }
    }

    /**
     * The download phase is the only one with a progress callback between its start and its
     * completion.
     */
    @Override
    public void onDownloadStarted(boolean definition) {
        for (ConfigDataInstallListener listener : mConfigDataInstallListenerList) {
            listener.onDownloadStarted(definition);
        }
    }

    /**
     * The progress integer is forwarded as received; this class neither clamps it to a range nor
     * adds up successive values, so each listener sees the installer's own value on each call.
     */
    @Override
    public void onDownloadProgress(boolean definition, int progress) {
        for (ConfigDataInstallListener listener : mConfigDataInstallListenerList) {
            listener.onDownloadProgress(definition, progress);
        }
    }

    @Override
    public void onDownloadCompleted(boolean definition) {
        for (ConfigDataInstallListener listener : mConfigDataInstallListenerList) {
            listener.onDownloadCompleted(definition);
        }
    }

    /**
     * The same DataInstallError instance reaches every listener, in registration order.
     */
    @Override
    public void onDownloadFailed(boolean definition, DataInstallError error) {
        for (ConfigDataInstallListener listener : mConfigDataInstallListenerList) {
            listener.onDownloadFailed(definition, error);
        }
    }

    @Override
    public void onDownloadAborted(boolean definition) {
        for (ConfigDataInstallListener listener : mConfigDataInstallListenerList) {
            listener.onDownloadAborted(definition);
        }
    }

    /**
     * Update callbacks mirror the other phases with started, completed, failed and aborted
     * variants, each forwarded unchanged.
     */
    @Override
    public void onUpdateStarted(boolean definition) {
        for (ConfigDataInstallListener listener : mConfigDataInstallListenerList) {
            listener.onUpdateStarted(definition);
        }
    }

    @Override
    public void onUpdateCompleted(boolean definition) {
        for (ConfigDataInstallListener listener : mConfigDataInstallListenerList) {
            listener.onUpdateCompleted(definition);
        }
    }

    @Override
    public void onUpdateFailed(boolean definition, DataInstallError error) {
        for (ConfigDataInstallListener listener : mConfigDataInstallListenerList) {
            listener.onUpdateFailed(definition, error);
        }
    }

    @Override
    public void onUpdateAborted(boolean definition) {
        for (ConfigDataInstallListener listener : mConfigDataInstallListenerList) {
            listener.onUpdateAborted(definition);
        }
    }

    /**
     * The remove phase is forwarded like the others even though the event flow listed on the
     * interface ends at update completion, so listeners must implement these methods as well.
     */
    @Override
    public void onRemoveStarted(boolean definition) {
        for (ConfigDataInstallListener listener : mConfigDataInstallListenerList) {
            listener.onRemoveStarted(definition);
        }
    }

    @Override
    public void onRemoveCompleted(boolean definition) {
        for (ConfigDataInstallListener listener : mConfigDataInstallListenerList) {
            listener.onRemoveCompleted(definition);
        }
    }

    @Override
    public void onRemoveFailed(boolean definition, DataInstallError error) {
        for (ConfigDataInstallListener listener : mConfigDataInstallListenerList) {
            listener.onRemoveFailed(definition, error);
        }
    }

    /**
     * Last of the remove callbacks; like the other abort callbacks it carries no error, only the
     * data-kind flag.
     */
    @Override
    public void onRemoveAborted(boolean definition) {
        for (ConfigDataInstallListener listener : mConfigDataInstallListenerList) {
            listener.onRemoveAborted(definition);
        }
    }

    /**
     * Config更新に関するイベントを受け取るリスナー
     * <p>
     * Configのアップデート処理に関するイベントを受け取ることを目的とする。
     * イベントの流れは以下である。
     * </p>
     * <ul>
     *     <li>{@link ConfigUpdateResponder#onCheckStarted(boolean)}</li>
     *     <li>{@link ConfigUpdateResponder#onCheckCompleted(boolean, DataInstallState, DataInstallCheckerResult)}</li>
     *     <li>{@link ConfigUpdateResponder#onDownloadProgress(boolean, int)}【複数回】</li>
     *     <li>{@link ConfigUpdateResponder#onDownloadCompleted(boolean)}</li>
     *     <li>{@link ConfigUpdateResponder#onUpdateStarted(boolean)}</li>
     *     <li>{@link ConfigUpdateResponder#onUpdateCompleted(boolean)}</li>
     * </ul>
     */
    public interface ConfigDataInstallListener {

        /**
         * 定義データの確認通信開始を通知する。
         * @param definitionData 定義データの場合はtrue、エンジンモデルデータの場合はfalse
         */
        void onCheckStarted(boolean definitionData);

        /**
         * 定義データの確認通信結果を通知する。
         * @param definitionData 定義データの場合はtrue、エンジンモデルデータの場合はfalse
         * @param changedState ダウンロードの状況
         * @param result 確認結果
         */
        void onCheckCompleted(final boolean definitionData, final DataInstallState changedState, final DataInstallCheckerResult result);

        /**
         * 定義データの確認通信が失敗したことを通知する。
         * @param definitionData 定義データの場合はtrue、エンジンモデルデータの場合はfalse
         * @param error エラー情報
         */
        void onCheckFailed(boolean definitionData, DataInstallError error);

        /**
         * 定義データの確認処理が中止されたことを通知する。
         * @param definitionData 定義データの場合はtrue、エンジンモデルデータの場合はfalse
         */
        void onCheckAborted(boolean definitionData);

        /**
         * 定義データのダウンロードを開始したことを通知する。
         * @param definitionData 定義データの場合はtrue、エンジンモデルデータの場合はfalse
         */
        void onDownloadStarted(boolean definitionData);

        /**
         * 定義データのダウンロード進捗を通知する。
         * @param definitionData 定義データの場合はtrue、エンジンモデルデータの場合はfalse
         * @param size ダウンロードの進捗
         */
        void onDownloadProgress(final boolean definitionData, final int size);

        /**
         * 定義データのダウンロードが完了したことを通知する。
         * @param definitionData 定義データの場合はtrue、エンジンモデルデータの場合はfalse
         */
        void onDownloadCompleted(boolean definitionData);

        /**
         * 定義データのダウンロードが失敗したことを通知する。
         * @param definitionData 定義データの場合はtrue、エンジンモデルデータの場合はfalse
         * @param error エラー情報
         */
        void onDownloadFailed(boolean definitionData, DataInstallError error);

        /**
         * 定義データのダウンロードが中止されたことを通知する。
         *
         * @param definitionData 定義データの場合はtrue、エンジンモデルデータの場合はfalse
         */
        void onDownloadAborted(boolean definitionData);

        /**
         * 定義データのアップデートを開始したことを通知する。
         * @param definitionData 定義データの場合はtrue、エンジンモデルデータの場合はfalse
         */
        void onUpdateStarted(boolean definitionData);

        /**
         * 定義データのアップデートが完了したことを通知する。
         * @param definitionData 定義データの場合はtrue、エンジンモデルデータの場合はfalse
         */
        void onUpdateCompleted(boolean definitionData);

        /**
         * 定義データのアップデートが失敗したことを通知する。
         * @param definitionData 定義データの場合はtrue、エンジンモデルデータの場合はfalse
         * @param error エラー情報
         */
        void onUpdateFailed(boolean definitionData, DataInstallError error);

        /**
         * 定義データのアップデートが中断されたことを通知する。
         *
         * @param definitionData 定義データの場合はtrue、エンジンモデルデータの場合はfalse
         */
        void onUpdateAborted(boolean definitionData);

        /**
         * 定義データの削除処理の開始を通知する。
         * @param definitionData 定義データの場合はtrue、エンジンモデルデータの場合はfalse
         */
        void onRemoveStarted(boolean definitionData);

        /**
         * 定義データの削除処理が完了したことを通知する。
         * @param definitionData 定義データの場合はtrue、エンジンモデルデータの場合はfalse
         */
        void onRemoveCompleted(boolean definitionData);

        /**
         * 定義データの削除処理が失敗したことを通知する。
         * @param definitionData 定義データの場合はtrue、エンジンモデルデータの場合はfalse
         * @param error エラー情報
         */
        void onRemoveFailed(boolean definitionData, DataInstallError error);

        /**
         * 定義データの削除処理が中断されたことを通知する。
         * @param definitionData 定義データの場合はtrue、エンジンモデルデータの場合はfalse
         */
        void onRemoveAborted(boolean definitionData);
    }
}
