/*
 * Carries the ticker between components as a Parcelable, with four strings and the int speed
 * written and read in the same order.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The scrolling news line: its text, "#RRGGBB" colours, the URL a tap opens and its speed.
 */
public class Ticker implements Parcelable {
    public String text, textColor, backgroundColor, url;
    public int speed;

    public Ticker(String text, String textColor, String backgroundColor, String url, int speed) {
        this.text = text;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.url = url;
        this.speed = speed;
    }

    protected Ticker(Parcel in) {
        // The four readString calls must come before readInt because writeToParcel writes speed
        // last; any mismatch shifts every later value.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt());
    }

    public static final Creator<Ticker> CREATOR = new Creator<Ticker>() {
        @Override
        public Ticker createFromParcel(Parcel in) {
            return new Ticker(in);
        }

        @Override
        public Ticker[] newArray(int size) {
            return new Ticker[size];
        }
    };

    /**
     * Zero because the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(textColor);
        dest.writeString(backgroundColor);
        dest.writeString(url);
        dest.writeInt(speed);
    }
}
