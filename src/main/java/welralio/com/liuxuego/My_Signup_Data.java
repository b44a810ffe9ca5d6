package welralio.com.liuxuego;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One sign-up of the user for a programme, read by Gson from the "data" array of
 * api_post_get_my_signup and passed to the detail screen as the "data" Parcelable extra.
 */
public class My_Signup_Data implements Parcelable {

    private String id;
    private String foreign_id;
    private String program_name;
    private String name;
    private String school;
    private String major;
    private String email;
    private String phone;
    private String created_at;
    private String status;

    public String getId() {
        return id;
    }

    public String getForeign_id() {
        return foreign_id;
    }

    public String getProgram_name() {
        return program_name;
    }

    public String getName() {
        return name;
    }

    public String getSchool() {
        return school;
    }

    public String getMajor() {
        return major;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in the order that My_Signup_Data(Parcel) reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(foreign_id);
        dest.writeString(program_name);
        dest.writeString(name);
        dest.writeString(school);
        dest.writeString(major);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(created_at);
        dest.writeString(status);
    }

    /**
     * Rebuilds instances from a Parcel, for example when the "data" extra is read.
     */
    public static final Parcelable.Creator<My_Signup_Data> CREATOR
            = new Parcelable.Creator<My_Signup_Data>() {
        public My_Signup_Data[] newArray(int size) {
            return new My_Signup_Data[size];
        }

        public My_Signup_Data createFromParcel(Parcel in) {
            return new My_Signup_Data(in);
        }
    };

    public My_Signup_Data(Parcel in) {
        id = in.readString();
        foreign_id = in.readString();
        program_name = in.readString();
        name = in.readString();
        school = in.readString();
        major = in.readString();
        email = in.readString();
        phone = in.readString();
        created_at = in.readString();
        status = in.readString();
    }
}
