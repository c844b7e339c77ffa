/*
 * Builds and shows a debug dialog whose buttons each fire one kind of notice with fixed test data.
 * The notices are a service outage status, a required client update, a TTS update, a two-item
 * service notice, a log-only entry, and a relaunch of SAgentActivity with a startup extra. Every
 * button follows the same pattern: it posts a runnable to the main looper with a 500 ms delay,
 * then cancels the dialog at once, so the dialog is gone before the notice appears. The dialog is
 * kept in mDialog, which guards against a second show and lets the click handlers cancel it.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.draratro.csx.sagent.util.common.SAgentClientUpdate;
import com.draratro.csx.sagent.util.common.SAgentClientUpdateInfo;
import com.draratro.csx.sagent.util.common.ServiceNotice;
import com.draratro.csx.sagent.util.common.ServiceNoticeItem;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.client.activities.SAgentActivity;
import jp.co.draratro.agent.kizi.utils.NotificationUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugNoticeDialog {

    private final Logger mLogger = LoggerFactory.getLogger(DebugNoticeDialog.class);
    private BaseActivity mActivity;
    private NotificationUtil mNoticeUtil;
    /**
     * Null until the first show(). It stays set after the dialog is cancelled, and the isShowing
     * check then lets a new dialog be built.
     */
    private AlertDialog mDialog = null;

    public DebugNoticeDialog(BaseActivity activity) {
        mActivity = activity;
        // Holds the instance returned by NotificationUtil.getInstance(), and every notice below is
        // sent through it.
        mNoticeUtil = NotificationUtil.getInstance();
    }

    public void show() {

        // Already shown
        if (mDialog != null && mDialog.isShowing()) { return; }

        final LayoutInflater inflater =
                (LayoutInflater) mActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup root = (ViewGroup) mActivity.findViewById(R.id.layout_root);
        // With a non-null root, LayoutInflater attaches the layout to it and returns the root
        // itself. If the activity has no view with that id, root is null and the inflated layout
        // itself is returned. The button lookups below search within whichever view this is.
        View view = inflater.inflate(R.layout.sagent_dialog_debug_notice, root);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("★通知処理テスト★");
        builder.setView(view);
        builder.setCancelable(true);

        Button btnServiceStatus = (Button) view.findViewById(R.id.debug_service_status);
        btnServiceStatus.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A Handler on the main looper runs the notice on the UI thread 500 ms after the
                // click, after mDialog.cancel() below has already run.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The title and the message each join eight segments with '|', one per
                        // test locale tag, and the last argument is the link.
                        ServiceStatus status = new ServiceStatus(
                                ServiceStatus.StatusType.SERVICE_OUTAGE,
                                "[TEST:de]Assistant ist nicht verfügbar|" +
                                "[TEST:en_UK]Assistant currently unavailable|" +
                                "[TEST:en_US]Assistant currently unavailable|" +
                                "[TEST:es]Assistant no está disponible en estos momentos|" +
                                "[TEST:fr]Assistant actuellement indisponible|" +
                                "[TEST:it]Assistant non è al momento disponibile|" +
                                "[TEST:ru]Assistant временно недоступен|" +
                                "[TEST:ja]アシスタントは現在ご利用いただけません。",
                                "[TEST:de]Service nicht verfügbar|" +
                                "[TEST:en_UK]Service not available|" +
                                "[TEST:en_US]Service not available|" +
                                "[TEST:es]Servicio no disponible|" +
                                "[TEST:fr]Service non disponible|" +
                                "[TEST:it]Servizio non disponibile|" +
                                "[TEST:ru]Сервис недоступен|" +
                                "[TEST:ja]サービス停止",
                                "http://assistant.example/");
                        mNoticeUtil.showServiceStatus(status);
                    }
                }, 500);

                // mDialog is assigned before show(), so it is non-null whenever a button can be
                // clicked.
                mDialog.cancel();
            }
        });

        Button btnClientUpdate = (Button) view.findViewById(R.id.debug_client_update);
        btnClientUpdate.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Client update info
                        SAgentClientUpdateInfo info = new SAgentClientUpdateInfo();
                        info.setClientUpdateUri("uri");
                        info.setCompatibility(SAgentClientUpdateInfo.ClientCompatibility.REQUIRE_UPDATE);
                        info.setPackageName("packageName");

                        SAgentClientUpdate update = new SAgentClientUpdate(Arrays.asList(info));
                        mNoticeUtil.showSAgentClientUpdate(update);
                    }
                }, 500);

                mDialog.cancel();
            }
        });

        Button btnTtsUpdate = (Button) view.findViewById(R.id.debug_tts_update);
        btnTtsUpdate.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Sends the TTS update notice with false as its only argument.
                        mNoticeUtil.showTtsUpate(false);
                    }
                }, 500);

                mDialog.cancel();
            }
        });

        Button btnServiceNotice = (Button) view.findViewById(R.id.debug_service_notice);
        btnServiceNotice.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        List<ServiceNoticeItem> listItem = new ArrayList<>();
                        // The first item, id 1, carries locale-tagged title and message text and a
                        // link.
                        listItem.add(new ServiceNoticeItem(
                                1L,
                                "[TEST:de]おしらせ試験１|" +
                                "[TEST:en_UK]Oshirase Shiken 1|" +
                                "[TEST:en_US]Oshirase Shiken 1|" +
                                "[TEST:es]おしらせ試験１|" +
                                "[TEST:fr]おしらせ試験１|" +
                                "[TEST:it]おしらせ試験１|" +
                                "[TEST:ru]おしらせ試験１|" +
                                "[TEST:ja]おしらせ試験１",
                                "[TEST:de]おしらせです（リンクあり）|" +
                                "[TEST:en_UK]Oshirase desu.(Link ON)|" +
                                "[TEST:en_US]Oshirase desu.(Link ON)|" +
                                "[TEST:es]おしらせです（リンクあり）|" +
                                "[TEST:fr]おしらせです（リンクあり）|" +
                                "[TEST:it]おしらせです（リンクあり）|" +
                                "[TEST:ru]おしらせです（リンクあり）|" +
                                "[TEST:ja]おしらせです（リンクあり）",
                                "http://products.example/in-car-receivers-players/rm-x7bt"
                                ));
                        // The second item, id 2, uses untagged text and a single space as its link
                        // argument.
                        listItem.add(new ServiceNoticeItem(
                                2L,
                                "[TEST]おしらせ試験２",
                                "[TEST]おしらせです（リンクなし）",
                                " "
                        ));

                        // Both items are delivered together in one notice marked SUCCEEDED.
                        ServiceNotice notice = new ServiceNotice(ServiceNotice.ResultType.SUCCEEDED, listItem);
                        mNoticeUtil.showServiceNotice(notice);
                    }
                }, 500);

                mDialog.cancel();
            }
        });

        Button btnServiceLargeNotice = (Button) view.findViewById(R.id.debug_service_large_notice);
        btnServiceLargeNotice.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This button only writes a debug log and shows no notice, but the dialog
                        // is still cancelled.
                        mLogger.debug("Nothing to do. FAQ website is closed");
                    }
                }, 500);

                mDialog.cancel();
            }
        });

        Button btnMustTtsUpdate = (Button) view.findViewById(R.id.debug_must_tts_update);
        btnMustTtsUpdate.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Sets FLAG_ACTIVITY_NEW_TASK on the intent and passes the int 258 under
                        // the NOTIFY_START_UP_APP extra key for SAgentActivity to read.
                        Intent i = new Intent();
                        i.setClass(mActivity, SAgentActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("jp.co.draratro.agent.client.activities.NOTIFY_START_UP_APP", 258);
                        mActivity.startActivity(i);
                    }
                }, 500);

                mDialog.cancel();
            }
        });

        // The dialog is built only after every listener is attached, and it is assigned before
        // show() so the handlers can cancel it.
        mDialog = builder.create();
        mDialog.show();
    }
}
