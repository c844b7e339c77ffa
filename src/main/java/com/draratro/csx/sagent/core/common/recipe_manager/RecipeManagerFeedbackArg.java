/*
 * Serializable feedback record holding a feedback type, user ID and reason, plus either
 * presentation data (JSON text and UUID) or a sentence (ID and text), depending on the constructor
 * used. Client details are added afterwards through setClientAppInfo. Until that call, locale,
 * package, version and device fields are null or 0. The client's Calendar is not kept; only its
 * millisecond time and time zone ID are stored, and getCurrentDatetime rebuilds a Calendar from
 * them.
 */
package com.draratro.csx.sagent.core.common.recipe_manager;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class RecipeManagerFeedbackArg implements SAgentSerializable
{

    private RecipeManagerFeedbackType mType;

    private String mDeviceType;

    private String mUserID;

    private String mPresentationJsonData;

    private UUID mPresentationUUID;

    private String mSentenceId;

    private String mSentence;

    //reason in detail
    private String mReason;

    //ClientAppInfo
    private Locale mLocale;

    /**
     * Null means no datetime was given, and getCurrentDatetime uses it as that signal.
     */
    private String mCurrentTimeZone;

    /**
     * Milliseconds since the epoch; 0 when unset or when a null Calendar was passed.
     */
    private long mCurrentDatetime;

    private String mPackageName;

    private String mVersionName;

    private int mVersionCode;

    /**
     * Presentation form; the sentence ID and sentence stay null. It differs from the other
     * constructor only in the UUID fourth parameter, so a literal null there is ambiguous and
     * needs a cast.
     */
    public RecipeManagerFeedbackArg(final RecipeManagerFeedbackType type,
                                    final String userID,
                                    final String presentationJsonData,
                                    final UUID presentationUUID,
                                    final String reason)
    {
        mType = type;
        mUserID = userID;
        mPresentationJsonData = presentationJsonData;
        mPresentationUUID = presentationUUID;
        mReason = reason;
    }

    /**
     * Sentence form; the presentation JSON and UUID stay null.
     */
    public RecipeManagerFeedbackArg(final RecipeManagerFeedbackType type,
                                    final String userID,
                                    final String sentenceId,
                                    final String sentence,
                                    final String reason)
    {
        mType = type;
        mUserID = userID;
        mSentenceId = sentenceId;
        mSentence = sentence;
        mReason = reason;
    }

    /**
     * client app info
     * 
     * @param locale
     *            : Locale
     * @param packageName
     *            : Android apk package name
     * @param versionName
     *            : Android apk versionName
     * @param versionCode
     *            : Android apk versionCode
     * @param deviceType
     *            : device type
     * @param currentDatetime
     *            : device current date time
     */
    public void setClientAppInfo(final Locale locale, final String packageName, final String versionName,
                                 final int versionCode, final String deviceType,
                                 final Calendar currentDatetime)
    {
        mLocale = locale;
        mPackageName = packageName;
        mVersionName = versionName;
        mVersionCode = versionCode;
        mDeviceType = deviceType;
        // A null Calendar clears both time fields, so a second call can erase a datetime set
        // earlier.
        if (currentDatetime == null)
        {
            mCurrentDatetime = 0L;
            mCurrentTimeZone = null;
        }
        else
        {
            mCurrentDatetime = currentDatetime.getTimeInMillis();
            // A Calendar in zone "Asia/Tokyo" at 1000 ms is stored as 1000 and "Asia/Tokyo".
            mCurrentTimeZone = currentDatetime.getTimeZone().getID();
        }
    }

    public Locale getLocale()
    {
        return mLocale;
    }

    /**
     * Get client current datetime.
     * 
     * @return Client Device's current datetime.
     */
    public Calendar getCurrentDatetime()
    {
        // Checks the zone ID rather than the millis, because 0 is also a real instant.
        if (mCurrentTimeZone == null)
        {
            return null;
        }

        // Returns a new Calendar each call with the stored instant and zone; its other settings
        // come from the server's defaults, not the client's. An unrecognized zone ID makes
        // TimeZone fall back to GMT.
        Calendar ret = Calendar.getInstance(TimeZone.getTimeZone(mCurrentTimeZone));
        ret.setTimeInMillis(mCurrentDatetime);
        return ret;
    }

    public long getCurrentTimeInMillis()
    {
        return mCurrentDatetime;
    }

    public String getCurrentTimeZone()
    {
        return mCurrentTimeZone;
    }

    public String getPackageName()
    {
        return mPackageName;
    }

    public String getVersionName()
    {
        return mVersionName;
    }

    public int getVersionCode()
    {
        return mVersionCode;
    }

    public RecipeManagerFeedbackType getType()
    {
        return mType;
    }

    public String getDeviceType()
    {
        return mDeviceType;
    }

    public String getUserID()
    {
        return mUserID;
    }

    public String getPresentationJsonData()
    {
        return mPresentationJsonData;
    }

    public UUID getPresentationUUId()
    {
        return mPresentationUUID;
    }

    public String getSentenceId()
    {
        return mSentenceId;
    }

    public String getSentence()
    {
        return mSentence;
    }

    public String getReason()
    {
        return mReason;
    }

}
