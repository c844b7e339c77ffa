/*
 * Parcels a ComponentConfigItem as its type value, its id code and three optional version numbers.
 * Missing versions are written as -1 and restored as null, so -1 cannot be carried as a real
 * version. getComponentConfigItem returns null when fromInt or
 * RecipeComponentConfigItemIdFw.fromCode returns null for the stored type or code. The read and
 * write methods keep the same five-field order.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemIdFw;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemType;

/**
 * Package-private, so only code in this package can create or unwrap it directly.
 */
final class ComponentConfigItemParcelable implements Parcelable {
    private int mTypeInt;

    private String mName;

    /**
     * Support version, or -1 when the item had none.
     */
    private int mSupportVersion;

    private int mPresentationVersion;

    private int mReverseInvokerVersion;

    public static final Parcelable.Creator<ComponentConfigItemParcelable> CREATOR = new Parcelable.Creator<ComponentConfigItemParcelable>() {

        public ComponentConfigItemParcelable createFromParcel(Parcel in) {
            return new ComponentConfigItemParcelable(in);
        }

        public ComponentConfigItemParcelable[] newArray(int size) {
            return new ComponentConfigItemParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public ComponentConfigItemParcelable(ComponentConfigItem componentConfigItem) {
        mTypeInt = componentConfigItem.getType().getValue();
        mName = componentConfigItem.getId().getCode();

        // The Integer is unboxed only after the null check; for example, a null support version is
        // stored as -1 instead of throwing.
        Integer supportVersion = componentConfigItem.getSupportVersion();
        mSupportVersion = (supportVersion == null) ? -1 : supportVersion;

        Integer presentationVersion = componentConfigItem.getPresentationVersion();
        mPresentationVersion = (presentationVersion == null) ? -1 : presentationVersion;

        Integer reverseInvokerVersion = componentConfigItem.getReverseInvokerVersion();
        mReverseInvokerVersion = (reverseInvokerVersion == null) ? -1 : reverseInvokerVersion;
    }

    private ComponentConfigItemParcelable(Parcel source) {
        readFromParcel(source);
    }

    private void readFromParcel(Parcel source) {
        mTypeInt = source.readInt();
        mName = source.readString();
        mSupportVersion = source.readInt();
        mPresentationVersion = source.readInt();
        mReverseInvokerVersion = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTypeInt);
        dest.writeString(mName);
        dest.writeInt(mSupportVersion);
        dest.writeInt(mPresentationVersion);
        dest.writeInt(mReverseInvokerVersion);
    }

    public ComponentConfigItem getComponentConfigItem() {
        final ComponentConfigItemType type = ComponentConfigItemType.fromInt(mTypeInt);
        // An unknown type value ends decoding early with null instead of building a partial item.
        if (type == null) {
            return null;
        }

        final ComponentConfigItemId id = RecipeComponentConfigItemIdFw.fromCode(mName);
        if (id == null) {
            return null;
        }

        // Each -1 maps back to null; any other value, including other negatives such as -2, is
        // boxed and passed through unchanged.
        return new ComponentConfigItem(type, id, (mSupportVersion == -1) ? null : mSupportVersion,
                (mPresentationVersion == -1) ? null : mPresentationVersion,
                (mReverseInvokerVersion == -1) ? null : mReverseInvokerVersion);
    }

}
