/*
 * Carries a component configuration across a Binder boundary by holding it as a list of per-item
 * parcelables. setComponentConfig, or the ComponentConfig constructor, fills the list on the
 * sending side, and writeToParcel writes it as a typed list. On the receiving side the CREATOR
 * rebuilds the list through readFromParcel, and getComponentConfig turns it back into a
 * ComponentConfig.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.util.component_config.ComponentConfig;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.ArrayList;
import java.util.List;

public final class ComponentConfigParcelable implements Parcelable {

    /**
     * Starts empty, so getComponentConfig on an instance made with the no-argument constructor
     * iterates nothing and returns a config with no items.
     */
    private List<ComponentConfigItemParcelable> mCompoConfItemParcelables = new ArrayList<ComponentConfigItemParcelable>();

    public static final Parcelable.Creator<ComponentConfigParcelable> CREATOR =
            new Parcelable.Creator<ComponentConfigParcelable>() {
                public ComponentConfigParcelable createFromParcel(Parcel in) {
                    return new ComponentConfigParcelable(in);
                }

                public ComponentConfigParcelable[] newArray(int size) {
                    return new ComponentConfigParcelable[size];
                }
            };

    public ComponentConfigParcelable() {
    }

    private ComponentConfigParcelable(Parcel in) {
        readFromParcel(in);
    }

    public ComponentConfigParcelable(ComponentConfig comconf) {
        setComponentConfig(comconf);
    }

    protected void readFromParcel(Parcel in) {
        // Replaces the whole list, and it must read the same typed-list layout that writeToParcel
        // writes with the same item CREATOR.
        mCompoConfItemParcelables = in
                .createTypedArrayList(ComponentConfigItemParcelable.CREATOR);
    }

    /** {@inheritDoc} */
    public int describeContents() {
        return 0;
    }

    /** {@inheritDoc} */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mCompoConfItemParcelables);
    }

    public ComponentConfig getComponentConfig() {
        List<ComponentConfigItem> componentConfigItemList = new ArrayList<ComponentConfigItem>();

        for (ComponentConfigItemParcelable componentConfigItemParcelable : mCompoConfItemParcelables) {
            final ComponentConfigItem componentConfigItem = componentConfigItemParcelable
                    .getComponentConfigItem();
            // Items whose parcelable yields null are skipped, so the rebuilt config can hold fewer
            // items than were sent.
            if (componentConfigItem != null) {
                componentConfigItemList.add(componentConfigItem);
            }
        }

        // Only the item list travels through the parcel; the first constructor argument is always
        // passed as null here.
        return new ComponentConfig(null, componentConfigItemList);
    }

    public void setComponentConfig(ComponentConfig compoConf) {
        // A fresh list is made on each call, so items from an earlier call never remain mixed with
        // the new ones.
        mCompoConfItemParcelables = new ArrayList<ComponentConfigItemParcelable>();

        for (ComponentConfigItem item : compoConf) {
            ComponentConfigItemParcelable itemParcelable = new ComponentConfigItemParcelable(item);
            mCompoConfItemParcelables.add(itemParcelable);
        }
    }
}
