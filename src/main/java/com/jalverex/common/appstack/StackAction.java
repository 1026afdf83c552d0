package com.jalverex.common.appstack;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * StackAction which is transitive in nature and can be thought of as an additional information which is
 * delivered to an activity.
 * <p>
 * The activity can then decide whether it needs to respect this StackAction or neglect it.
 */
public class StackAction implements Parcelable {
    /**
     * StackAction has no fields, so the parcel constructor reads nothing.
     */
    public final static Parcelable.Creator<StackAction> CREATOR = new Parcelable.Creator<StackAction>() {
        @Override
        public StackAction createFromParcel(Parcel in) {
            return new StackAction(in);
        }

        @Override
        public StackAction[] newArray(int size) {
            return new StackAction[size];
        }
    };

    public StackAction() {
    }

    @SuppressWarnings("UnusedParameters")
    protected StackAction(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Does nothing by default. Subclasses override it to act when BaseActivity.onCreate fires the
     * pending action.
     */
    public void fire(Context context) {

    }

    /**
     * Writes nothing. A subclass that adds fields must write them here and read them back in the
     * same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

}
