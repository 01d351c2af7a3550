package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * When the stored events are due to be sent: once batchSize of them wait, or the store is full.
 * The time of the newest event does not change it.
 */
public class EventRule implements Parcelable {

    private final int batchSize;

    public EventRule(int batchSize) {
        this.batchSize = batchSize;
    }

    public boolean matches(long time, int count, int maxSize) {
        return count > 0 && count >= Math.min(batchSize, maxSize);
    }

    public static final Creator<EventRule> CREATOR = new Creator<EventRule>() {
        @Override
        public EventRule createFromParcel(Parcel in) {
            return new EventRule(in.readInt());
        }

        @Override
        public EventRule[] newArray(int size) {
            return new EventRule[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(batchSize);
    }
}
