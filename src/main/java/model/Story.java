/*
 * Carries one story between activities as a Parcelable. writeToParcel writes the eight strings in
 * field order, and the Parcel constructor reads them back in that same order through the main
 * constructor. CREATOR is the entry point that Bundle.getParcelable uses.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One story of the list. id is its chapter file's name and folder its folder on the server; the
 * title keys every cache, progress and lock entry.
 */
public class Story implements Parcelable {
    public String id, folder, version, title, author, description, category, rewardLocked;

    public Story(String id, String folder, String version, String title, String author,
                 String description, String category, String rewardLocked) {
        this.id = id;
        this.folder = folder;
        this.version = version;
        this.title = title;
        this.author = author;
        this.description = description;
        this.category = category;
        this.rewardLocked = rewardLocked;
    }

    /**
     * Java evaluates arguments left to right, so the reads come out as id, folder, version, title,
     * author, description, category, rewardLocked. Adding or moving a field means changing this
     * and writeToParcel together.
     */
    protected Story(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString());
    }

    public static final Creator<Story> CREATOR = new Creator<Story>() {
        @Override
        public Story createFromParcel(Parcel in) {
            return new Story(in);
        }

        @Override
        public Story[] newArray(int size) {
            return new Story[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(folder);
        dest.writeString(version);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(description);
        dest.writeString(category);
        dest.writeString(rewardLocked);
    }
}
