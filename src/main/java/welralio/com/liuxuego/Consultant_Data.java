package welralio.com.liuxuego;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One consultant as the backend sends it, read by Gson and passed between screens as the
 * "consultant" Parcelable extra. Every field is a String. id is the consultant's user id (the
 * receiver of a private message); consultant_id identifies the consultant for comments, collects
 * and class times. The three tags_* strings are flags of '0'/'1' read by position.
 */
public class Consultant_Data implements Parcelable {

    private String id;
    private String consultant_id;
    private String name;
    private String university;
    private String major;
    private String degree;
    private String tags_country;
    private String tags_major;
    private String tags_type;
    private String photoaddr;
    private String rating;
    private String get_offer;
    private String academy;
    private String work_experience;

    public String getId() {
        return id;
    }

    public String getConsultant_id() {
        return consultant_id;
    }

    public String getName() {
        return name;
    }

    public String getUniversity() {
        return university;
    }

    public String getMajor() {
        return major;
    }

    public String getDegree() {
        return degree;
    }

    public String getTags_country() {
        return tags_country;
    }

    public String getTags_major() {
        return tags_major;
    }

    public String getTags_type() {
        return tags_type;
    }

    public String getPhotoaddr() {
        return photoaddr;
    }

    public String getRating() {
        return rating;
    }

    public String getGet_offer() {
        return get_offer;
    }

    public String getAcademy() {
        return academy;
    }

    public String getWork_experience() {
        return work_experience;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in the order that Consultant_Data(Parcel) reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(consultant_id);
        dest.writeString(name);
        dest.writeString(university);
        dest.writeString(major);
        dest.writeString(degree);
        dest.writeString(tags_country);
        dest.writeString(tags_major);
        dest.writeString(tags_type);
        dest.writeString(photoaddr);
        dest.writeString(rating);
        dest.writeString(get_offer);
        dest.writeString(academy);
        dest.writeString(work_experience);
    }

    /**
     * Rebuilds instances from a Parcel, for example when the "consultant" extra is read.
     */
    public static final Parcelable.Creator<Consultant_Data> CREATOR
            = new Parcelable.Creator<Consultant_Data>() {
        public Consultant_Data[] newArray(int size) {
            return new Consultant_Data[size];
        }

        public Consultant_Data createFromParcel(Parcel in) {
            return new Consultant_Data(in);
        }
    };

    public Consultant_Data(Parcel in) {
        id = in.readString();
        consultant_id = in.readString();
        name = in.readString();
        university = in.readString();
        major = in.readString();
        degree = in.readString();
        tags_country = in.readString();
        tags_major = in.readString();
        tags_type = in.readString();
        photoaddr = in.readString();
        rating = in.readString();
        get_offer = in.readString();
        academy = in.readString();
        work_experience = in.readString();
    }
}
