/*
 * Turns a requested media item or a playback command into a service start, an activity intent,
 * media-button broadcasts or a music-stream volume change, aimed at the app in WalkmanPackageName,
 * the app in GooglePlayerPackageName, or any matching handler. execMplayer first offers the item
 * to runWalkmanMediaBrowser and stops there if that succeeds. Otherwise checkInstalledMusicPackage
 * scans installed apps, returns a bit mask and writes found version codes into mVersioncode, which
 * isWalkman, isOldWalkman and isGooglePlayer then read, so the scan must come before those checks.
 * The item's ids are tried in the order track, album, artist, playlist. controlMplayer maps
 * commands to key events sent through sendKeyEvent, or to direct volume changes.
 */
package jp.co.draratro.agent.client.model.recipe.mplayer;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerContainerItem;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerType;
import com.sonyericsson.music.MusicIntent;

import java.util.List;

import jp.co.draratro.agent.client.utils.EnvironmentUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Walkmanの再生操作を一元管理するクラスです。
 */
public class MplayerControl {

    /**
     * Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(MplayerControl.class.getSimpleName());

    /**
     * アプリケーションコンテキスト
     */
    private Context mApplicationContext;

    /**
     * WalkmanのパッケージID
     */
    private static final String WalkmanPackageName = "com.sonyericsson.music";

    /**
     * Google Play MusicのパッケージID
     */
    private static final String GooglePlayerPackageName = "com.google.android.music";

    /**
     * サービス経由で直接再生できるWalkmanのバージョンコード
     */
    private static final int WALKMAN_TEST_VERSION = 18874368;

    /**
     * mVersioncodeのindex 0のバージョン数字を表す
     */
    private static final int WALKMAN_VER = 0;

    /**
     * mVersioncodeのindex 2のバージョン数字を表す
     */
    private static final int GOOGLEPLAYER_VER = 2;

    /**
     * Walkmanがインストールしてあるか
     */
    private static final int ISWALKMAN_INSTALLED = 1;

    /**
     * Google player musicがインストールしてあるか
     */
    private static final int ISGOOGLEPLAYER_INSTALLED =  4;

    /**
     * ウォークマン，グーグルプレイヤー在のバージョン数字
     */
    private int[] mVersioncode = new int[3];

    /**
     * コンストラクタ。<br>
     *
     * @param mApplicationContext アプリケーションコンテキスト
     */
    public MplayerControl(Context mApplicationContext) {
        // Every service start, broadcast and package lookup in this class goes through this
        // context, so it must not be null; the callers shown pass the application context.
        this.mApplicationContext = mApplicationContext;
    }

    /**
     * Walkmanを検索ワードにより開きます。<br>
     * Walkmanを以下の４つのどれかで開きます<br>
     *　タイトル：曲名<br>
     *　アルバム：タイトル　アーティスト名<br>
     *　アーティスト：アーティスト名<br>
     *　プレイリスト：プレイリスト名<br>
     * @param item 再生対象のアイテム
     * @param walkmanLimitVersion Walkman最低のバージョン制限
     */
    public void execMplayer(MplayerContainerItem item, int walkmanLimitVersion) {

        logger.debug("execMplayer");
        // One intent is filled in by the branches below and is started only if musicPlayerStarted
        // ends true; FLAG_ACTIVITY_NEW_TASK lets it start from a non-activity context.
        Intent it = new Intent();
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 起動前に待機します
        try {
            // Blocks the calling thread for one second before any check or launch; an interrupt
            // just ends the wait early and the method carries on.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }

        // Each id is a decimal string, and an empty value or "0" means not chosen; a non-numeric
        // id makes Long.parseLong below throw NumberFormatException.
        String musicId = item.getMusicId();
        String artistId = item.getArtistId();
        String albumId = item.getAlbumId();
        String playlistId = item.getPlaylistId();
        // Set true only by branches that prepared an activity intent; the direct-service branches
        // leave it false, so no activity is launched on top of the service.
        boolean musicPlayerStarted =  false;

        // On Oreo and later, a successful media-browser check has already requested playback, so
        // none of the intent logic below runs.
        if (runWalkmanMediaBrowser(true, item)) {
            return;
        }

        // チェック開始
        int ischeckinstalledmusicpackage = checkInstalledMusicPackage(false);

        // Example: with limit 100, Walkman version 120 pins the intent to WalkmanPackageName; with
        // version 90, isOldWalkman is true, so the intent gets no package even if the other app is
        // installed, and the system picks the handler.
        if (isWalkman(ischeckinstalledmusicpackage, mVersioncode[WALKMAN_VER], walkmanLimitVersion)) {
            it.setPackage(WalkmanPackageName);
        } else if (isGooglePlayer(ischeckinstalledmusicpackage)
                && !isOldWalkman(ischeckinstalledmusicpackage, mVersioncode[WALKMAN_VER], walkmanLimitVersion)) {
            it.setPackage(GooglePlayerPackageName);
        }

        // 曲の関連アイテムを判定し、インテントをセットします
        // 曲が選択された場合
        if (StringUtil.isNotEmpty(musicId) && Long.parseLong(musicId) != 0L) {
            // At or above WALKMAN_TEST_VERSION the track's content URI goes straight to the
            // Walkman service; because this check reads a fixed constant and not the caller's
            // limit, it decides the route before the limit is considered.
            if (isWalkman(ischeckinstalledmusicpackage, mVersioncode[WALKMAN_VER], WALKMAN_TEST_VERSION)) {
                // content idのURIでWalkmanのサービスを起動し、直接楽曲再生
                Intent serviceIntent = MusicIntent.getServiceIntent(ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(musicId)));
                mApplicationContext.startService(serviceIntent);
            } else {
                if (isWalkman(ischeckinstalledmusicpackage, mVersioncode[WALKMAN_VER], walkmanLimitVersion)) {
                    // 楽曲URIをIntentに設定して指定
                    Uri mediaUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(musicId));

                    // A Walkman that passes the limit but is below the test version gets a VIEW on
                    // the track URI; for example, id 42 appends /42 to EXTERNAL_CONTENT_URI.
                    it.setAction("android.intent.action.VIEW");
                    it.setDataAndType(mediaUri, "audio/mp3");
                } else if (isGooglePlayer(ischeckinstalledmusicpackage)) {
                    // googleplayerの場合「曲名」方式で開く
                    it.setAction("android.media.action.MEDIA_PLAY_FROM_SEARCH");
                    // Search by title: focus, title extra and the generic "query" all carry the
                    // same title, so a handler that reads any one of them finds it.
                    it.putExtra("android.intent.extra.focus", "title");
                    it.putExtra("android.intent.extra.title", item.getTitle());
                    it.putExtra("query", item.getTitle());
                } else {
                    // default playerの場合も曲名で開く
                    it.setAction("android.media.action.MEDIA_PLAY_FROM_SEARCH");
                    // No package may be set on this path, so any app that answers
                    // MEDIA_PLAY_FROM_SEARCH can take it.
                    it.putExtra("android.intent.extra.focus", "title");
                    it.putExtra("android.intent.extra.title", item.getTitle());
                    // クエリーパラメータを指定して曲名を渡す対応
                    it.putExtra("query", item.getTitle());
                }

                // Reached by all three intent branches of the track case, but not by the service
                // branch.
                musicPlayerStarted = true;
            }

        } else if (StringUtil.isNotEmpty(albumId) && Long.parseLong(albumId) != 0L) {

            // The action is set before the branch is chosen; in the service branch it has no
            // effect, because musicPlayerStarted stays false.
            it.setAction("android.media.action.MEDIA_PLAY_FROM_SEARCH");

            if (isWalkman(ischeckinstalledmusicpackage, mVersioncode[WALKMAN_VER], WALKMAN_TEST_VERSION)) {
                // content idのURIでWalkmanのサービスを起動し、直接再生
                Intent serviceIntent = MusicIntent.getServiceIntent(ContentUris.withAppendedId(
                        MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, Long.parseLong(albumId)));
                mApplicationContext.startService(serviceIntent);
            } else if (isWalkman(ischeckinstalledmusicpackage, mVersioncode[WALKMAN_VER], walkmanLimitVersion)) {
                // アルバムの場合「アルバムタイトル アーティスト名」の順に検索
                String albumTitle = removeWalkmanInvalidStr(item.getAlbum());
                String artist = removeWalkmanInvalidStr(item.getArtist());
                logger.debug("query = " + albumTitle + " " + artist);
                // Separators are replaced before joining; for example, album "A/B" and artist
                // "C-D" become the query "A B C D".
                it.putExtra("query", albumTitle + " " + artist);
                musicPlayerStarted = true;
            } else if (isGooglePlayer(ischeckinstalledmusicpackage)) {
                it.setAction("android.media.action.MEDIA_PLAY_FROM_SEARCH");
                // Album search for the non-Walkman cases uses the raw album name, with no
                // separator replacement.
                it.putExtra("android.intent.extra.focus", "album");
                it.putExtra("android.intent.extra.album", item.getAlbum());
                it.putExtra("query", item.getAlbum());
                musicPlayerStarted = true;
            } else {
                // default playerの場合も同様
                it.setAction("android.media.action.MEDIA_PLAY_FROM_SEARCH");
                it.putExtra("android.intent.extra.focus", "album");
                it.putExtra("android.intent.extra.album", item.getAlbum());
                it.putExtra("query", item.getAlbum());
                musicPlayerStarted = true;
            }

        } else if (StringUtil.isNotEmpty(artistId) && Long.parseLong(artistId) != 0L) {
            // アーティスト名が選択された場合
            it.setAction("android.media.action.MEDIA_PLAY_FROM_SEARCH");

            // The artist id goes into the Artists content URI for the direct service route.
            if (isWalkman(ischeckinstalledmusicpackage, mVersioncode[WALKMAN_VER], WALKMAN_TEST_VERSION)) {
                // content idのURIでWalkmanのサービスを起動し、直接再生
                Intent serviceIntent = MusicIntent.getServiceIntent(ContentUris.withAppendedId(
                        MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, Long.parseLong(artistId)));
                mApplicationContext.startService(serviceIntent);
            } else if (isWalkman(ischeckinstalledmusicpackage, mVersioncode[WALKMAN_VER], walkmanLimitVersion)) {
                // アーティスト名で開きます
                String artistName = removeWalkmanInvalidStr(item.getArtist());
                // Walkman receives only the cleaned artist name as "query", with no focus extra.
                it.putExtra("query", artistName);
                musicPlayerStarted = true;
            } else if (isGooglePlayer(ischeckinstalledmusicpackage)) {
                it.setAction("android.media.action.MEDIA_PLAY_FROM_SEARCH");
                it.putExtra("android.intent.extra.focus", "artist");
                it.putExtra("android.intent.extra.artist", item.getArtist());
                it.putExtra("query", item.getArtist());
                musicPlayerStarted = true;
            } else {
                // default playerの場合も同様
                it.setAction("android.media.action.MEDIA_PLAY_FROM_SEARCH");
                it.putExtra("android.intent.extra.focus", "artist");
                it.putExtra("android.intent.extra.artist", item.getArtist());
                it.putExtra("query", item.getArtist());
                musicPlayerStarted = true;
            }

        } else if (StringUtil.isNotEmpty(playlistId) && Long.parseLong(playlistId) != 0L) {
            // Playlists use the Members URI on the "external" volume. The non-Walkman cases have
            // no branch here, so musicPlayerStarted stays false and nothing launches.
            if (isWalkman(ischeckinstalledmusicpackage, mVersioncode[WALKMAN_VER], WALKMAN_TEST_VERSION)) {
                // プレイリストのURIでWalkmanのサービスを起動し、直接再生
                Intent serviceIntent = MusicIntent.getServiceIntent(MediaStore.Audio.Playlists.Members.getContentUri(
                        "external", Long.parseLong(playlistId)));
                mApplicationContext.startService(serviceIntent);
            } else if (isWalkman(ischeckinstalledmusicpackage, mVersioncode[WALKMAN_VER], walkmanLimitVersion)) {
                // プレイリスト連携
                it.setAction(Intent.ACTION_VIEW);
                // A directory MIME type with the playlist id, passed as its original string, in
                // the "playlist" extra.
                it.setType("vnd.android.cursor.dir/playlist");
                it.putExtra("playlist", playlistId);
                musicPlayerStarted = true;
            }
        } else {
            //not pick up any media id.
            musicPlayerStarted = true;
        }

        // 属性を渡します
        String attribute = item.getAttribute();
        // Added whatever branch was taken, but it reaches an app only when the activity is
        // actually started; when no id was chosen, the launched intent carries just the package,
        // flags and this extra.
        if (StringUtil.isNotEmpty(attribute)) {
            it.putExtra("attribute", attribute);
        }

        // Walkmanの起動を行います
        if (musicPlayerStarted) {
            try {
                // A missing handler is only logged; the caller gets no sign that nothing started.
                mApplicationContext.startActivity(it);
            } catch (ActivityNotFoundException e) {
                // The intent is logged along with the exception, so the chosen package and action
                // can be seen.
                logger.error("Failed to start activity for {}", it, e);
            }
        }
    }

    /**
     * Walkmanのコントロールを行います。<br>
     * {controlType}に指定された操作を実施します<br>
     * <ul>
     * <li>再生ボタン</li>
     * <li>停止ボタン</li>
     * <li>次ヘスキップボタン</li>
     * <li>前にスキップボタン</li>
     * <li>ボリュームUP</li>
     * <li>ボリュームDown</li>
     * <li>ミュート</li>
     * </ul>
     * @param controlType コントロールタイプ
     * @param walkmanLimitVersion Walkman最低バージョン制限
     */
    public void controlMplayer(MplayerType controlType, int walkmanLimitVersion) {
        AudioManager audioManager;

        // Every case that sends key events delegates to sendKeyEvent, which repeats the
        // installed-package scan on each call.
        switch (controlType) {
        case CONTROL_PLAY:
            // 再生ボタン

            try {
                // Waits 1.5 seconds before sending PLAY; an interrupt just shortens the wait.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
            }

            sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY, walkmanLimitVersion, controlType);

            break;
        case CONTROL_PAUSE:
            // 停止ボタン
            sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PAUSE, walkmanLimitVersion, controlType);

            break;
        case CONTROL_SKIP:
            // 次ヘスキップボタン
            sendKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT, walkmanLimitVersion, controlType);

            break;
        case CONTROL_PREV:
            // 前にスキップ
            sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS, walkmanLimitVersion, controlType);
            // PREVIOUS is sent twice, 100 ms apart; a player that restarts the current track on
            // the first press then moves to the earlier track on the second.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS, walkmanLimitVersion, controlType);

            break;
        case CONTROL_VOL_UP:
            // ボリュームUP
            audioManager = (AudioManager) mApplicationContext.getSystemService(Context.AUDIO_SERVICE);
            // The step is one tenth of the maximum, using integer division; for example, with max
            // 15 the step is 1, so 7 becomes 8, and with a max below 10 the step is 0 and nothing
            // changes. Flag 0 shows no volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    + (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 10), 0);

            break;
        case CONTROL_VOL_DOWN:
            // ボリュームDown
            audioManager = (AudioManager) mApplicationContext.getSystemService(Context.AUDIO_SERVICE);
            // Same step as volume up, subtracted from the current level.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    - (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 10), 0);

            break;
        case CONTROL_MUTE:
            // ミュート
            audioManager = (AudioManager) mApplicationContext.getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // Toggles the sound: any non-zero level drops to 0, and a level of 0 restores half the
            // maximum, for example 7 when the maximum is 15.
            if (currentVolume != 0) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            } else {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, 0);
            }

            break;
        default:
            break;
        }
    }

    /**
     * メディアボタンのキーイベントを送信します。
     *
     * @param keyEvent
     *            キーイベント
     * @param walkmanLimitVersion
     *            ウォークマンのバージョンリミット
     * @param controlType 未使用
     */
    private void sendKeyEvent(int keyEvent, int walkmanLimitVersion, MplayerType controlType) {
        // The media-browser check result is passed as checkTargetApi, so on Oreo and later a
        // Walkman that targets O or newer counts as installed only when that check succeeded.
        int checkInstalledMusicPackageState = 0;
        Intent intent = new Intent();

        //check whether walkman support media browser service
        checkInstalledMusicPackageState = checkInstalledMusicPackage(runWalkmanMediaBrowser(false, null));

        // walkman運用版判定
        if (isWalkman(checkInstalledMusicPackageState, mVersioncode[WALKMAN_VER], walkmanLimitVersion)) {
            // Unlike execMplayer, there is no isOldWalkman test here: a Walkman below the limit
            // lets the broadcast go to GooglePlayerPackageName if that app is installed.
            intent.setPackage(WalkmanPackageName);
        } else if (isGooglePlayer(checkInstalledMusicPackageState)) {
            intent.setPackage(GooglePlayerPackageName);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The DOWN and UP events share one timestamp, used as both down time and event time.
        long eventTime = System.currentTimeMillis();

        // Sends DOWN, then UP, as two ordered broadcasts with no receiver permission; the same
        // intent is reused and the UP event replaces the key extra.
        intent.setAction(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyEvent, 0));
        mApplicationContext.sendOrderedBroadcast(intent, null);

        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, keyEvent, 0));
        mApplicationContext.sendOrderedBroadcast(intent, null);
    }

    /**
     * WalkmanとGoogle Music playerがインストールされているかをチェックします。
     *
     * @param checkTargetApi flag if it's necessary to check whether targetSdkVersion on packageName exceeds Oreo at #isAfterOreo method
     * @return インストールチェック結果はビットコーディングされたインテジャー値
     *         0：一つも存在しない
     *         1：Walkmanのみ存在している
     *         2:予備
     *         4：Google Music Playerのみ存在している
     *         5：Walkmanと、Google Music Playerは両方存在している
     */
    private int checkInstalledMusicPackage(boolean checkTargetApi) {
        // Bit mask: 1 for Walkman and 4 for the other app, so both together give 5.
        int isInstalledPackage = 0;
        final PackageManager manager = mApplicationContext.getPackageManager();
        // Walks every installed application; only enabled entries are counted.
        final List<ApplicationInfo> installedApps = manager.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo installedApp : installedApps) {
            if (installedApp.enabled && WalkmanPackageName.equals(installedApp.packageName)) {
                // Walkman counts if the device is before Oreo, or it targets below O, or
                // checkTargetApi is true. mVersioncode entries are written only when an app is
                // found and are never cleared, but every check also tests the mask bit.
                if (!EnvironmentUtil.isAfterOreo() || installedApp.targetSdkVersion < Build.VERSION_CODES.O || checkTargetApi) {
                    isInstalledPackage |= ISWALKMAN_INSTALLED;
                    mVersioncode[WALKMAN_VER] = getVersionCode(manager, WalkmanPackageName);
                }
            }
            if (installedApp.enabled && GooglePlayerPackageName.equals(installedApp.packageName)) {
                isInstalledPackage |= ISGOOGLEPLAYER_INSTALLED;
                // Stored at index 2; no method in this class reads it.
                mVersioncode[GOOGLEPLAYER_VER] = getVersionCode(manager, GooglePlayerPackageName);
            }
        }

        return isInstalledPackage;
    }

    /**
     * バージョンコードを取得します。
     *
     * @param manager PackageManager
     * @param packageName パッケージ名
     * @return バージョンコード
     */
    private int getVersionCode(PackageManager manager, String packageName) {
        // Returns 0 if the package cannot be found, for example when it was removed between the
        // scan and this lookup.
        int versionCode = 0;
        PackageInfo packageInfo;
        try {
            packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            versionCode = packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            // PackageInfoの取得に失敗した場合は例外をcatch
            // バージョンコードは0にリセット
            versionCode = 0;
        }
        return versionCode;
    }


    /**
     * WalkmanにAPI仕様上使用出来ない特殊文字を空白に置き換えます。
     *
     * @param targetString target string which you want to modify.
     * @return result
     */
    private String removeWalkmanInvalidStr(String targetString) {
        // A null input is returned as null; each '/', '-' and ':' becomes a space, so "12:34"
        // gives "12 34".
        String result = targetString;
        if (result != null) {
            result = result.replaceAll("[\\/\\-\\:]", " ");
        }
        return result;
    }

    /**
     * Each call builds a new player wrapper; runWalkmanMediaBrowser destroys it in its finally
     * block.
     */
    private MusicPlayerAppWrapper getMusicPlayer() {
        return new SomcMusicPlayer(mApplicationContext);
    }

    /**
     * Before Oreo this returns false without touching the player. The result is read right after
     * checkAvailability returns, so it is true only if onChecked(true) ran by then. When
     * startPlayback is true, item must not be null; ids are tried in the same order as in
     * execMplayer, and true is returned even if no id matched.
     */
    private boolean runWalkmanMediaBrowser(boolean startPlayback, MplayerContainerItem item) {
        boolean walkmanRequestHandled = false;
        if (EnvironmentUtil.isAfterOreo()) {
            MusicPlayerAppWrapper.AvailabilityCallback callback = new MusicPlayerAppWrapper.AvailabilityCallback();
            MusicPlayerAppWrapper somcMusicPlayer = null;
            try {
                somcMusicPlayer = getMusicPlayer();
                somcMusicPlayer.checkAvailability(callback);
                walkmanRequestHandled = callback.isChecked();
                if (startPlayback && callback.isChecked()) {
                    if (StringUtil.isNotEmpty(item.getMusicId()) && Long.parseLong(item.getMusicId()) != 0L) {
                        somcMusicPlayer.playFromMediaIdTitle(item.getTitle(), item.getMusicId());
                    } else if (StringUtil.isNotEmpty(item.getAlbumId()) && Long.parseLong(item.getAlbumId()) != 0L) {
                        somcMusicPlayer.playFromMediaIdAlbum(item.getAlbum(), item.getAlbumId());
                    } else if (StringUtil.isNotEmpty(item.getArtistId()) && Long.parseLong(item.getArtistId()) != 0L) {
                        somcMusicPlayer.playFromMediaIdArtist(item.getArtist(), item.getArtistId());
                    } else if (StringUtil.isNotEmpty(item.getPlaylistId()) && Long.parseLong(item.getPlaylistId()) != 0L) {
                        somcMusicPlayer.playFromMediaIdPlaylist(item.getPlaylist(), item.getPlaylistId());
                    }
                }
            } finally {
                if (somcMusicPlayer != null) {
                    // Releases the media browser whether the check or playback succeeded or threw.
                    somcMusicPlayer.destroy();
                }
            }
        }
        return walkmanRequestHandled;
    }

    private boolean isGooglePlayer(int ischeckinstalledmusicpackage) {
        // Tests bit 4 of the mask from checkInstalledMusicPackage.
        return (ischeckinstalledmusicpackage & ISGOOGLEPLAYER_INSTALLED) == ISGOOGLEPLAYER_INSTALLED;
    }

    private boolean isOldWalkman(int ischeckinstalledmusicpackage, int walkmanVer, int walkmanLimitVersion) {
        // True only if the Walkman bit is set and its version is below the limit; for example,
        // mask 1, version 90, limit 100 gives true.
        return ((ischeckinstalledmusicpackage & ISWALKMAN_INSTALLED) == ISWALKMAN_INSTALLED) && walkmanVer < walkmanLimitVersion;
    }

    private boolean isWalkman(int ischeckinstalledmusicpackage, int walkmanVer, int walkmanLimitVersion) {
        // The counterpart of isOldWalkman: when the Walkman bit is set, exactly one of the two
        // holds; with mask 5, version 120 and limit 100 this is true.
        return ((ischeckinstalledmusicpackage & ISWALKMAN_INSTALLED) == ISWALKMAN_INSTALLED) && walkmanVer >= walkmanLimitVersion;
    }
}
