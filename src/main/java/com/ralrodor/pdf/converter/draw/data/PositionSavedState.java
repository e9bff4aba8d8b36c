/*
 * Carries an x and y position and a page number through Android's view state saving, stacked on
 * top of whatever state the View superclass saved. The public constructor wraps the superclass
 * state, and the setters fill in the three values. CREATOR later rebuilds the object from a Parcel
 * through the private constructor.
 */
package com.ralrodor.pdf.converter.draw.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class PositionSavedState extends View.BaseSavedState {

    private int page;

    private int positionX;

    private int positionY;

    public PositionSavedState(Parcelable superState) {
        super(superState);
    }

    /**
     * Reads in exactly the order writeToParcel writes: superclass data, then positionX, positionY,
     * page. Changing one order without the other would swap the restored values.
     */
    private PositionSavedState(Parcel in) {
        super(in);
        positionX = in.readInt();
        positionY = in.readInt();
        page = in.readInt();
    }

    public int getPage() {
        return page;
    }

    public int getPositionX() {
        return positionX;
    }

    public int getPositionY() {
        return positionY;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPositionX(int positionX) {
        this.positionX = positionX;
    }

    public void setPositionY(int positionY) {
        this.positionY = positionY;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(positionX);
        out.writeInt(positionY);
        out.writeInt(page);
    }

    /**
     * Parcelable requires this static field named CREATOR; the framework calls createFromParcel to
     * restore the saved state.
     */
    public static final Creator<PositionSavedState> CREATOR = new Creator<PositionSavedState>() {
        @Override
        public PositionSavedState createFromParcel(Parcel in) {
            return new PositionSavedState(in);
        }

        @Override
        public PositionSavedState[] newArray(int size) {
            return new PositionSavedState[size];
        }
    };
}
