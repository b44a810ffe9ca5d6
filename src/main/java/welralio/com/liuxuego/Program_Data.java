/*
 * Carries one program's descriptive, pricing and sign-up text fields as plain strings, with
 * getters and setters for each, and implements Parcelable so a whole program can travel inside an
 * Intent extra. writeToParcel writes the 26 fields in a fixed order, and the Parcel constructor
 * reads them back in exactly that order. CREATOR is the hook Android uses to rebuild instances,
 * and it calls that constructor.
 */
package welralio.com.liuxuego;

import android.os.Parcel;
import android.os.Parcelable;

public class Program_Data implements Parcelable {

    /**
     * Every field is a String, including numeric-looking ones such as rating, prices and counts,
     * so callers format or parse them themselves.
     */
    private String program_name;
    private String brief_intro;
    /**
     * The id is concatenated into the schedule page URL and sent as foreign_id and id in requests
     * and extras.
     */
    private String id;
    private String order;
    private String background;
    private String price_include;
    private String price_exclude;
    private String transport_info;
    private String accomdation_info;
    private String schedule;
    private String benefit;
    private String requirement;
    private String signup_way;
    private String notice;
    private String detailed_intro;
    private String due;
    private String max_price;
    private String contact;
    /**
     * Displayed truncated to three characters in the detail header but passed whole to the comment
     * screen.
     */
    private String rating;
    private String collect_num;
    private String comment_num;
    /**
     * A path relative to the site's base URL, not a full address.
     */
    private String photo_addr_1;
    /**
     * Passed on as the "fee" extra to the sign-up screen.
     */
    private String fee_type;
    private String signup_fee;
    private String deposit;
    private String balance_due;

    public String getBalance_due() {
        return balance_due;
    }

    public void setBalance_due(String balance_due) {
        this.balance_due = balance_due;
    }

    public String getFee_type() {
        return fee_type;
    }

    public void setFee_type(String fee_type) {
        this.fee_type = fee_type;
    }

    public String getSignup_fee() {
        return signup_fee;
    }

    public void setSignup_fee(String signup_fee) {
        this.signup_fee = signup_fee;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getComment_num() {
        return comment_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public String getPhoto_addr_1() {
        return photo_addr_1;
    }

    public void setPhoto_addr_1(String photo_addr_1) {
        this.photo_addr_1 = photo_addr_1;
    }

    public String getProgram_name() {
        return program_name;
    }

    public void setProgram_name(String program_name) {
        this.program_name = program_name;
    }

    public String getBrief_intro() {
        return brief_intro;
    }

    public void setBrief_intro(String brief_intro) {
        this.brief_intro = brief_intro;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getPrice_include() {
        return price_include;
    }

    public void setPrice_include(String price_include) {
        this.price_include = price_include;
    }

    public String getPrice_exclude() {
        return price_exclude;
    }

    public void setPrice_exclude(String price_exclude) {
        this.price_exclude = price_exclude;
    }

    public String getTransport_info() {
        return transport_info;
    }

    public void setTransport_info(String transport_info) {
        this.transport_info = transport_info;
    }

    public String getAccomdation_info() {
        return accomdation_info;
    }

    public void setAccomdation_info(String accomdation_info) {
        this.accomdation_info = accomdation_info;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getBenefit() {
        return benefit;
    }

    public void setBenefit(String benefit) {
        this.benefit = benefit;
    }

    public String getRequirement() {
        return requirement;
    }

    public void setRequirement(String requirement) {
        this.requirement = requirement;
    }

    public String getSignup_way() {
        return signup_way;
    }

    public void setSignup_way(String signup_way) {
        this.signup_way = signup_way;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getDetailed_intro() {
        return detailed_intro;
    }

    public void setDetailed_intro(String detailed_intro) {
        this.detailed_intro = detailed_intro;
    }

    public String getDue() {
        return due;
    }

    public void setDue(String due) {
        this.due = due;
    }

    public String getMax_price() {
        return max_price;
    }

    public void setMax_price(String max_price) {
        this.max_price = max_price;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getCollect_num() {
        return collect_num;
    }

    public void setCollect_num(String collect_num) {
        this.collect_num = collect_num;
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the contract the Parcel constructor relies on; adding, removing or
     * reordering a field in one place without the other shifts every later value into the wrong
     * field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(program_name);
        dest.writeString(brief_intro);
        dest.writeString(id);
        dest.writeString(order);
        dest.writeString(background);
        dest.writeString(price_include);
        dest.writeString(price_exclude);
        dest.writeString(transport_info);
        dest.writeString(accomdation_info);
        dest.writeString(schedule);
        dest.writeString(benefit);
        dest.writeString(requirement);
        dest.writeString(signup_way);
        dest.writeString(notice);
        dest.writeString(detailed_intro);
        dest.writeString(due);
        dest.writeString(max_price);
        dest.writeString(contact);
        dest.writeString(rating);
        dest.writeString(collect_num);
        dest.writeString(comment_num);
        dest.writeString(photo_addr_1);
        dest.writeString(fee_type);
        dest.writeString(signup_fee);
        dest.writeString(deposit);
        dest.writeString(balance_due);
    }

    /**
     * Android looks up this public static field, which must be named CREATOR, to unparcel
     * Program_Data, for example through getParcelableExtra.
     */
    public static final Parcelable.Creator<Program_Data> CREATOR
            = new Parcelable.Creator<Program_Data>() {
        // Allocates an empty typed array for unparcelling lists or arrays of programs.
        public Program_Data[] newArray(int size) {
            return new Program_Data[size];
        }

        public Program_Data createFromParcel(Parcel in) {
            return new Program_Data(in);
        }
    };

    /**
     * Reads the strings in the same order writeToParcel wrote them; a null field written as null
     * comes back as null.
     */
    public Program_Data(Parcel in) {
        program_name = in.readString();
        brief_intro = in.readString();
        id = in.readString();
        order = in.readString();
        background = in.readString();
        price_include = in.readString();
        price_exclude = in.readString();
        transport_info = in.readString();
        accomdation_info = in.readString();
        schedule = in.readString();
        benefit = in.readString();
        requirement = in.readString();
        signup_way = in.readString();
        notice = in.readString();
        detailed_intro = in.readString();
        due = in.readString();
        max_price = in.readString();
        contact = in.readString();
        rating = in.readString();
        collect_num = in.readString();
        comment_num = in.readString();
        photo_addr_1 = in.readString();
        fee_type = in.readString();
        signup_fee = in.readString();
        deposit = in.readString();
        balance_due = in.readString();
    }
}
