/*
 * Describes one kind of check-in. Jackson builds it from the server's JSON through the annotated
 * constructor, and screens pass it to each other as a Parcelable. The public constructor turns the
 * color string into an int and hands every field to the private one. The Parcel creator also uses
 * the private constructor, so both paths end with the same fields. Parceling writes the fields in
 * a fixed order that createFromParcel reads back in the same order.
 */
package com.tellalio.android.argus.api.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A kind of check-in the app knows (type and subtype), with its name, icon and group as the lists
 * show it. One with a template is logged in one tap with the template's value.
 */
public class ActivityDefinition implements Parcelable {

    /** Where an activity is listed; HIDDEN ones are left out of the lists. */
    public enum Group {
        GENERAL, HEALTH, NUTRITION, FITNESS, SLEEP, HIDDEN
    }

    private final String mType;
    private final String mSubtype;
    private final String mName;
    private final String mIcon;
    private final int mIconColor;
    private final Group mAndroidGroup;
    private final int mPriority;
    private final TemplateDefinition mTemplate;

    /**
     * Color.parseColor takes forms such as "#FF0000" and gives 0xFFFF0000. A string it does not
     * know throws IllegalArgumentException, so the definition is not built.
     */
    @JsonCreator
    public ActivityDefinition(@JsonProperty("type") String type,
                              @JsonProperty("subtype") @Nullable String subtype,
                              @JsonProperty("name") String name,
                              @JsonProperty("icon") String icon,
                              @JsonProperty("iconColor") String iconColor,
                              @JsonProperty("group") Group androidGroup,
                              @JsonProperty("priority") int priority,
                              @JsonProperty("template") @Nullable TemplateDefinition template) {
        this(type, subtype, name, icon, Color.parseColor(iconColor), androidGroup, priority, template);
    }

    private ActivityDefinition(String type, String subtype, String name, String icon, int iconColor,
                               Group androidGroup, int priority, TemplateDefinition template) {
        mType = type;
        mSubtype = subtype;
        mName = name;
        mIcon = icon;
        mIconColor = iconColor;
        mAndroidGroup = androidGroup;
        mPriority = priority;
        mTemplate = template;
    }

    public String getType() {
        return mType;
    }

    @Nullable
    public String getSubtype() {
        return mSubtype;
    }

    public String getName() {
        return mName;
    }

    /** A name of ArgusIconMap. */
    public String getIcon() {
        return mIcon;
    }

    public int getIconColor() {
        return mIconColor;
    }

    public Group getAndroidGroup() {
        return mAndroidGroup;
    }

    /** Lower comes first in the lists. */
    public int getPriority() {
        return mPriority;
    }

    @Nullable
    public TemplateDefinition getTemplate() {
        return mTemplate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match createFromParcel field for field; the group travels as its name
     * and comes back through Group.valueOf.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeString(mSubtype);
        dest.writeString(mName);
        dest.writeString(mIcon);
        dest.writeInt(mIconColor);
        dest.writeString(mAndroidGroup.name());
        dest.writeInt(mPriority);
        // A 1 or 0 flag marks whether a template follows. Only the template's value is written, so
        // the template is rebuilt from that value alone.
        dest.writeInt(mTemplate != null ? 1 : 0);
        if (mTemplate != null) {
            dest.writeDouble(mTemplate.getValue());
        }
    }

    public static final Creator<ActivityDefinition> CREATOR = new Creator<ActivityDefinition>() {
        @Override
        public ActivityDefinition createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, which keeps these reads in the order
            // writeToParcel wrote the fields.
            return new ActivityDefinition(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readInt(), Group.valueOf(in.readString()), in.readInt(),
                    in.readInt() == 1 ? new TemplateDefinition(in.readDouble()) : null);
        }

        @Override
        public ActivityDefinition[] newArray(int size) {
            return new ActivityDefinition[size];
        }
    };
}
