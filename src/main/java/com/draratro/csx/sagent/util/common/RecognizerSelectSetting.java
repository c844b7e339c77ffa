package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * A class for holding information about user specified recognizer settings.
 */
public class RecognizerSelectSetting extends ServiceInfo
{
    /**
     * Enum for representing recognizer type
     * 
     * When using new recognizer, please add new ID here.
     */
    public static enum RecognizerType implements Transportable
    {
        /**
         * Ids must stay unique, because convertType returns the first match.
         */
        DEFAULT(0),
        GOOGLE(1),
        NUANCE(2),
        SONY(3),
        ;

        private final int mId;

        private RecognizerType(int id)
        {
            mId = id;
        }

        public int getId()
        {
            return mId;
        }

        /**
         * return RecognizerType enum from integer
         * 
         * @param id
         *            enum ID
         * @return enum
         */
        public static RecognizerType convertType(int id)
        {
            // An unknown id falls back to DEFAULT, so convertType(9) returns DEFAULT.
            RecognizerType ret = DEFAULT;
            for (RecognizerType type : RecognizerType.values())
            {
                if (type.getId() == id)
                {
                    ret = type;
                    break;
                }
            }
            return ret;
        }
    }

    /**
     * user specified Recognizer
     */
    private RecognizerType mSelectedType;
    /**
     * flag to indicate forced change
     */
    private boolean mForceChange;

    public RecognizerSelectSetting()
    {
        // Starts with DEFAULT and no forced change.
        mSelectedType = RecognizerType.DEFAULT;
    }

    /**
     * constructor
     * 
     * @param type
     *            user specified type
     * @param forceChange
     *            flag to indicate force changing
     */
    public RecognizerSelectSetting(RecognizerType type, boolean forceChange)
    {
        // The type is stored as given, with no null check.
        mSelectedType = type;
        mForceChange = forceChange;
    }

    public boolean isForceChange()
    {
        return mForceChange;
    }

    public void setForceChange(boolean forceChange)
    {
        mForceChange = forceChange;
    }

    public RecognizerType getSelectedType()
    {
        return mSelectedType;
    }

    public void setSelectedType(RecognizerType type)
    {
        mSelectedType = type;
    }

    @Override
    public String toString()
    {
        StringBuilder strB = new StringBuilder();
        strB.append("{");
        // Requires a non-null selected type, because name() on null throws NullPointerException.
        strB.append("mSelectedType:").append(mSelectedType.name());
        strB.append(",mForceChange:").append(mForceChange);
        strB.append("}");
        return strB.toString();
    }
}
