package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.recommend.AnyMusic;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.recommend.SearchMusic;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.recommend.TellMusicInfo;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.soundsearch.MusicSoundIdControl;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.util.MusicPlayerAppType;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerContainerItem;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r2.MplayerReverseInvokerInput;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r2.MplayerReverseInvokerOutput;

import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ReverseInvoker class for Mplayer.
 */
public class MplayerReverseInvokerTarget extends ReverseInvokerTarget {

    private static final Logger logger = LoggerFactory.getLogger(MplayerReverseInvokerTarget.class.getSimpleName());

    private static final String WalkmanPackageName = "com.sonyericsson.music";
    private static final String SPOTPlayerPackageName = "com.draratro.csx.sagent.mplayer.activity";
    private static final String GooglePlayerPackageName = "com.google.android.music";
    private static final String YouTubePackageName = "com.google.android.youtube";

    /*
     * This options are used whether spot player, walkman,
     * and google play music is installed.
     */
    private static final int ISWALKMAN_INSTALLED = 1;
    /**
     * Each flag is a separate bit so installedMusicPackage can OR them; e.g. ISWALKMAN_INSTALLED |
     * ISGOOGLEPLAYER_INSTALLED = 5.
     */
    private static final int ISSPOTPLAYER_INSTALLED = 2;
    private static final int ISGOOGLEPLAYER_INSTALLED = 4;
    /* Array order variable */
    private final static int WALKMAN_VER = 0;
    private final static int SPOTPLAYER_VER = 1;
    private final static int GOOGLEPLAYER_VER = 2;

    private Context mContext;
    private Locale mLocale;
    /**
     * Filled by installedMusicPackage. An entry is written only when its app is found enabled, so
     * otherwise it keeps 0 or the value from an earlier call.
     */
    private int[] mVersioncode = new int[3];

    @Override
    public Object invoke(final Context applicationContext, final Object command, final Locale locale) {
        // Helpers built in invokeMplayerRequest and checkDefaultPlayer read these fields, so they
        // must be set before dispatch. Each call overwrites the previous call's values.
        mLocale = locale;
        mContext = applicationContext;

        if (command instanceof MplayerReverseInvokerInput) {
            // The wall time of the whole request in milliseconds is reported as
            // "time_get_music_info", but only when a helper exists. An interrupt while reporting
            // does not stop the output from being returned.
            long startTime = System.currentTimeMillis();
            final MplayerReverseInvokerOutput output = invokeMplayerRequest((MplayerReverseInvokerInput) command);
            long endTime = System.currentTimeMillis();
            ReverseInvokerHelper helper = getHelper();
            if (helper != null) {
                try {
                    helper.setGAPerformanceValue("time_get_music_info", Long.toString(endTime - startTime));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            return output;
        }
        else {
            return null;
        }
    }

    @SuppressWarnings("fallthrough")
    private MplayerReverseInvokerOutput invokeMplayerRequest(final MplayerReverseInvokerInput input) {
        // Unknown command types return this default output rather than null.
        MplayerReverseInvokerOutput output = new MplayerReverseInvokerOutput(true);

        logger.debug("### input.getCommandType()=" + input.getCommandType());
        // All four handlers are created on every call, whatever the command type.
        MusicSoundIdControl musicSoundId = new MusicSoundIdControl(mContext);
        SearchMusic searchMusic = new SearchMusic(mContext, mLocale);
        AnyMusic anyMusic = new AnyMusic(mContext, mLocale);
        TellMusicInfo tellMusicInfo = new TellMusicInfo(mContext, mLocale);

        switch (input.getCommandType()) {
            // The sound id is saved before the search runs, so it is stored whatever the search
            // returns.
            case SEARCH_MUSIC: // Music search command from user
                // Save searched music soundId.
                musicSoundId.saveMusicSoundIdinSearchProcess(input);

                // Search music and store the result in output.
                searchMusic.searchMusic(input, output);

                // Player selection runs after the result list is filled because the playlist check
                // reads its first item.
                checkDefaultPlayer(output, input.getWalkmanLimitVersion());

                break;
            case ANY_MUSIC: // Any music random search command from user
                anyMusic.anyMusic(input, output);
                checkDefaultPlayer(output, input.getWalkmanLimitVersion());

                break;

            case CHECK_CAPABILITY:
                anyMusic.oneMusic(input, output);
                checkDefaultPlayer(output, input.getWalkmanLimitVersion());

                break;

            // The three tell commands share one handler, which is also given the helper.
            case TELL_TITLE: // Now playing music title search command from user
            case TELL_ARTIST: // Now playing music artist search command from user
            case TELL_ALBUM: // Now playing music album search command from user
                tellMusicInfo.tellMusic(input, output, getHelper());
                break;

            case SAVE_SOUNDID:
                // Save searched music soundId.
                musicSoundId.saveMusicSoundId(input);
                break;

            default:
                break;
        }

        return output;
    }


    /**
     * Method which execute use case (Old Walkman /
     * launch other players depending on the situation).
     *
     * @param mMusicResponse
     * @param walkmanLimitVersion
     */
    public void checkDefaultPlayer(MplayerReverseInvokerOutput mMusicResponse, int walkmanLimitVersion) {
        MusicPlayerAppType appType = MusicPlayerAppType.UNKNOWN;
        // installedMusicPackage also refreshes mVersioncode, so it must run before the Walkman
        // version is read on the next line.
        int player = installedMusicPackage();
        // Example: Walkman version 8000 with limit 9000 is old; 9000 or above goes to isWalkman
        // instead.
        boolean isOldWalkmanInstalled = isOldWalkman(player, mVersioncode[WALKMAN_VER], walkmanLimitVersion);
        // Set player by installed apps
        if (isKnownMusicPlayer(mMusicResponse, walkmanLimitVersion)) {
            appType = MusicPlayerAppType.ONE_APPLICATION;
        }
        // Check ACTION_MEDIA_PLAY_FROM_SEARCH intent for multi players
        if (appType == MusicPlayerAppType.UNKNOWN || isOldWalkmanInstalled) {
            appType = getMediaSearchIntentAppType(mMusicResponse);
        }
        // If walkman does have backward compatibility and playlist id will be used
        appType = getAppTypeWithPlaylistPlay(mMusicResponse, appType, isOldWalkmanInstalled);
        // If walkman has backward compatibility with no ACTION_MEDIA_PLAY_FROM_SEARCH intent registered,
        // invoke walkman.
        if (appType == MusicPlayerAppType.UNKNOWN && isOldWalkmanInstalled) {
            // Reached only when the intent check found no usable default, so the old Walkman is
            // the fallback.
            mMusicResponse.setMusicPlayerPkgName(WalkmanPackageName);
            mMusicResponse.setVersion(mVersioncode[WALKMAN_VER]);
            appType = MusicPlayerAppType.OLD_WALKMAN;
        }
        // Neither a known player nor a usable intent target was found.
        if (appType == MusicPlayerAppType.UNKNOWN) {
            appType = MusicPlayerAppType.NO_APPLICATION;
        }
        mMusicResponse.setRequestPlayerNum(appType.toValue());
    }

    /**
     * Prioritize to launch known music player. There are 3 types of player spot/walkman/google player
     *
     * @param mMusicResponse
     * @param walkmanLimitVersion
     * @return
     */
    private boolean isKnownMusicPlayer(MplayerReverseInvokerOutput mMusicResponse, int walkmanLimitVersion) {
        boolean appSet = false;

        // Detect which applications are installed
        int player = installedMusicPackage();
        // Priority is SPOTPlayerPackageName, then a Walkman at or above the limit version, then
        // GooglePlayerPackageName; only the first match is written to the output.
        if (isSpotPlayer(player)) {
            mMusicResponse.setMusicPlayerPkgName(SPOTPlayerPackageName);
            mMusicResponse.setVersion(mVersioncode[SPOTPLAYER_VER]);
            appSet = true;
        } else if (isWalkman(player, mVersioncode[WALKMAN_VER], walkmanLimitVersion)) {
            mMusicResponse.setMusicPlayerPkgName(WalkmanPackageName);
            mMusicResponse.setVersion(mVersioncode[WALKMAN_VER]);
            appSet = true;
        } else if (isGooglePlayer(player)) {
            mMusicResponse.setMusicPlayerPkgName(GooglePlayerPackageName);
            mMusicResponse.setVersion(mVersioncode[GOOGLEPLAYER_VER]);
            appSet = true;
        }

        return appSet;
    }

    /**
     * Check if multiple perform activity against ACTION_MEDIA_PLAY_FROM_SEARCH intent.
     *
     * @param mMusicResponse
     * @return
     */
    private MusicPlayerAppType getMediaSearchIntentAppType(MplayerReverseInvokerOutput mMusicResponse) {
        MusicPlayerAppType appType = MusicPlayerAppType.UNKNOWN;
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
        intent.putExtra(SearchManager.QUERY, "XXX");

        // A result of 0 stays UNKNOWN; 2 means no listed activity matched the resolved one.
        switch (getNumPreferredActivity(intent, mMusicResponse)) {
            case 1:
                appType = MusicPlayerAppType.ONE_APPLICATION;
                break;

            case 2:
                appType = MusicPlayerAppType.MORE_THAN_TWO_APPLICATIONS;
                break;

            default:
                break;
        }

        return appType;
    }

    /**
     * Check if playlist play is enabled through ACTION_MEDIA_PLAY_FROM_SEARCH intent.
     * <p/>
     * If walkman has the backward compatibility, it will be set to MusicPlayerAppType.OLD_WALKMAN
     *
     * @param mMusicResponse
     * @param appType
     * @param isOldWalkmanInstalled
     * @return
     */
    private MusicPlayerAppType getAppTypeWithPlaylistPlay(MplayerReverseInvokerOutput mMusicResponse,
                                                          MusicPlayerAppType appType,
                                                          boolean isOldWalkmanInstalled) {
        MusicPlayerAppType retAppType = appType;
        // When the first item is played as a playlist
        if (mMusicResponse.getMplayerReverseInvokerContainerList().size() > 0 &&
                isPlaylistPlay(mMusicResponse.getMplayerReverseInvokerContainerList().get(0))) {
            // If backward compatibility is provided by player, old walkman will be used
            if (isOldWalkmanInstalled) {
                // For playlist play an old Walkman wins even over a player chosen earlier.
                mMusicResponse.setMusicPlayerPkgName(WalkmanPackageName);
                mMusicResponse.setVersion(mVersioncode[WALKMAN_VER]);
                retAppType = MusicPlayerAppType.OLD_WALKMAN;
            } else if (retAppType == MusicPlayerAppType.MORE_THAN_TWO_APPLICATIONS) { // When more than 2 player apps found, set as 1.
                retAppType = MusicPlayerAppType.ONE_APPLICATION;
            }
        }

        return retAppType;
    }

    private int getNumPreferredActivity(final Intent intent, MplayerReverseInvokerOutput mMusicResponse) {
        int count = 0;
        final PackageManager pm = mContext.getPackageManager();
        // If nothing resolves the intent, the count is 0.
        final ResolveInfo preferredInfo = pm.resolveActivity(intent, 0);
        if (preferredInfo == null) {
            return count;
        }
        final List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

        for (final ResolveInfo info : list) {
            // Matched by activity class name only, not by package.
            if (preferredInfo.activityInfo.name.equals(info.activityInfo.name)) {
                /* when Youtube is preferred */
                if (YouTubePackageName.equals(info.activityInfo.packageName)) {
                    return count;
                }

                /* when Walkman is preferred */
                if (WalkmanPackageName.equals(info.activityInfo.packageName)) {
                    return count;
                }

                // The package is written before the version lookup, so a failed lookup leaves the
                // earlier version in the output.
                mMusicResponse.setMusicPlayerPkgName(info.activityInfo.packageName);
                try {
                    int version = pm.getPackageInfo(info.activityInfo.packageName, PackageManager.GET_META_DATA).versionCode;
                    mMusicResponse.setVersion(version);
                } catch (PackageManager.NameNotFoundException e) {
                    /* Do nothing */
                }
                return 1;
            }
        }

        // Also returned when the list is empty.
        return 2;
    }

    /**
     * Returns installed music player package flags.<br>
     * The value of the flag is obtained as OR of the following flag constant of private.
     *
     * @return int
     */
    private int installedMusicPackage() {
        int ret = 0;

        final PackageManager appinfo = mContext.getPackageManager();
        // ApplicationInfo in the list of installed applications
        final List<ApplicationInfo> infotos = appinfo.getInstalledApplications(PackageManager.GET_META_DATA);
        for (final ApplicationInfo inf : infotos) {
            /* Is installed Walkman */
            if (inf.enabled && WalkmanPackageName.equals(inf.packageName)) {
                ret = ret | ISWALKMAN_INSTALLED;
                /* Get versionCode */
                mVersioncode[WALKMAN_VER] = getVersionCode(appinfo, WalkmanPackageName);
            }

            /* Is installed SpotPlayer */
            if (inf.enabled && SPOTPlayerPackageName.equals(inf.packageName)) {
                ret = ret | ISSPOTPLAYER_INSTALLED;
                /* Get versionCode */
                mVersioncode[SPOTPLAYER_VER] = getVersionCode(appinfo, SPOTPlayerPackageName);
            }

            /* Is installed Google Play */
            if (inf.enabled && GooglePlayerPackageName.equals(inf.packageName)) {
                ret = ret | ISGOOGLEPLAYER_INSTALLED;
                /* Get versionCode */
                mVersioncode[GOOGLEPLAYER_VER] = getVersionCode(appinfo, GooglePlayerPackageName);
            }
        }
        return ret;
    }

    /**
     * Get version
     *
     * @param mPackagemgr
     * @param packageName
     * @return
     */
    private int getVersionCode(PackageManager mPackagemgr, String packageName) {
        // Returns 0 when the package is gone, which isOldWalkman treats as older than any positive
        // limit.
        int version_code = 0;
        try {
            PackageInfo packageInfo = mPackagemgr.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            version_code = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            /* Do Nothing. */
        }
        return version_code;
    }

    /**
     * Analyzes the instance of MusicContainerItem and determines
     * whether it should be played as a play list.
     *
     * @param mContainerObj
     * @return
     */
    private boolean isPlaylistPlay(MplayerContainerItem mContainerObj) {
        // Playlist play needs a playlist id and no music id; items from
        // CreateMplayerContainerItem.create(PlayListData) meet this.
        return StringUtil.isNotEmpty(mContainerObj.getPlaylistId()) &&
                StringUtil.isEmpty(mContainerObj.getMusicId());
    }

    /**
     * Check whether Google Play is installed
     *
     * @param player
     * @return
     */
    private boolean isGooglePlayer(int player) {
        return (player & ISGOOGLEPLAYER_INSTALLED) == ISGOOGLEPLAYER_INSTALLED;
    }

    /**
     * Check whether Walkman older than the limit version is installed
     *
     * @param player
     * @param walkmanVer
     * @param limitVersion
     * @return
     */
    private boolean isOldWalkman(int player, int walkmanVer, int limitVersion) {
        // Together with isWalkman this splits an installed Walkman at the limit: below it is old,
        // at or above it is current, so exactly one holds.
        return (player & ISWALKMAN_INSTALLED) == ISWALKMAN_INSTALLED &&
                walkmanVer < limitVersion;
    }

    /**
     * Check whether SpotPlayer is installed
     *
     * @param player
     * @return
     */
    private boolean isSpotPlayer(int player) {
        return (player & ISSPOTPLAYER_INSTALLED) == ISSPOTPLAYER_INSTALLED;
    }

    /**
     * Check whether Walkman of the limit version or newer is installed
     *
     * @param player
     * @param walkmanVer
     * @param limitVersion
     * @return
     */
    private boolean isWalkman(int player, int walkmanVer, int limitVersion) {
        return (player & ISWALKMAN_INSTALLED) == ISWALKMAN_INSTALLED &&
                walkmanVer >= limitVersion;
    }


}
