/*
 * Course detail model that can be passed between Android components as a Parcelable; its nested
 * media, image, schedule and policy types are parcelled the same way. Each writeToParcel writes
 * fields in a fixed sequence, and the matching Parcel constructor reads them back in exactly that
 * sequence, so the two must change together. Boolean fields travel as boxed values, price travels
 * as a Serializable, and nested objects go through readValue, readParcelable or typed lists. Two
 * helpers work out payment state from price and domainName.
 */
package com.ralmeren.model.data.course;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralmeren.utils.common.UrlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * course_status and edxnotes_enable are not written to the parcel, so a copy rebuilt from a parcel
 * holds their defaults: null and false.
 */
public class ClassDetail implements Parcelable {

    public boolean invitation_only;
    public boolean hidden;
    public String number;
    public String end;
    public String effort;
    public String short_description;
    public String name;
    public boolean in_invite_group;
    public String language;
    public String course_id;
    public boolean is_active;
    public boolean is_course_staff;
    public Media media;
    public String org;
    public String start;
    public String overview;
    public String course_status;
    public String enrollment_start;
    public String enrollment_end;
    public boolean mobile_available;
    public boolean certificate_flag;
    public boolean allow_trial;
    public SpocPolicy spoc_policy;
    public Price price;
    private String blocks_url;
    private String start_type;
    private String start_display;
    private String pacing;
    public boolean edxnotes_enable;
    public String domainName;

    /**
     * True only when a price exists and its number is above zero. A price number of 0 counts as no
     * price.
     */
    public boolean hasPrice(){
        return price != null && price.getPriceNumber() > 0;
    }

    /**
     * Payment requires a positive price and a domainName equal to the fixed domain string.
     * TextUtils.equals returns false for a null domainName rather than throwing.
     */
    public boolean supportPay(){
        return hasPrice() && TextUtils.equals(domainName, "hwdeveloper");
    }

    public ClassDetail(){

    }

    /**
     * Reads fields in the same order that writeToParcel writes them. One swapped or missing read
     * shifts every later field.
     */
    protected ClassDetail(Parcel in) {
        course_id = in.readString();
        name = in.readString();
        number = in.readString();
        org = in.readString();
        short_description = in.readString();
        start = in.readString();
        end = in.readString();
        enrollment_start = in.readString();
        enrollment_end = in.readString();
        blocks_url = in.readString();
        // readValue pairs with writeValue, which records the class so Media's CREATOR can rebuild
        // the object, and returns null when null was written.
        media = (Media) in.readValue(Media.class.getClassLoader());
        effort = in.readString();
        overview = in.readString();
        // writeValue boxes each primitive boolean, so a parcel from writeToParcel holds a non-null
        // Boolean here for the cast to unbox.
        invitation_only = (Boolean) in.readValue(Boolean.class.getClassLoader());
        hidden = (Boolean) in.readValue(Boolean.class.getClassLoader());
        is_course_staff = (Boolean) in.readValue(Boolean.class.getClassLoader());
        is_active = (Boolean) in.readValue(Boolean.class.getClassLoader());
        in_invite_group = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mobile_available = (Boolean) in.readValue(Boolean.class.getClassLoader());
        pacing = in.readString();
        language = in.readString();
        start_display = in.readString();
        start_type = in.readString();
        // Pairs with writeSerializable, so Price has to stay Serializable.
        price = (Price)in.readSerializable();
        // Pairs with writeParcelable; a null spoc_policy comes back as null.
        spoc_policy = in.readParcelable(SpocPolicy.class.getClassLoader());
        allow_trial = (Boolean) in.readValue(Boolean.class.getClassLoader());
        domainName = in.readString();
        certificate_flag  = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(course_id);
        dest.writeString(name);
        dest.writeString(number);
        dest.writeString(org);
        dest.writeString(short_description);
        dest.writeString(start);
        dest.writeString(end);
        dest.writeString(enrollment_start);
        dest.writeString(enrollment_end);
        dest.writeString(blocks_url);
        dest.writeValue(media);
        dest.writeString(effort);
        dest.writeString(overview);
        dest.writeValue(invitation_only);
        dest.writeValue(hidden);
        dest.writeValue(is_course_staff);
        dest.writeValue(is_active);
        dest.writeValue(in_invite_group);
        dest.writeValue(mobile_available);
        dest.writeString(pacing);
        dest.writeString(language);
        dest.writeString(start_display);
        dest.writeString(start_type);
        dest.writeSerializable(price);
        dest.writeParcelable(spoc_policy, flags);
        dest.writeValue(allow_trial);
        dest.writeString(domainName);
        dest.writeValue(certificate_flag);
    }

    /**
     * Zero means the parcel holds no file descriptors; the nested types return the same.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR. The framework calls createFromParcel to rebuild an
     * object and newArray to build arrays.
     */
    public static final Creator<ClassDetail> CREATOR = new Creator<ClassDetail>() {
        @Override
        public ClassDetail createFromParcel(Parcel in) {
            return new ClassDetail(in);
        }

        @Override
        public ClassDetail[] newArray(int size) {
            return new ClassDetail[size];
        }
    };

    /**
     * Has only the Parcel constructor. course_image goes through writeValue and image through
     * writeParcelable, so each must be read back with the matching call, in the same order.
     */
    public static class Media implements Parcelable {
        public Image course_image;
        public String course_video;
        public ImageSpoc image;

        protected Media(Parcel in) {
            course_image = (Image) in.readValue(Image.class.getClassLoader());
            image = in.readParcelable(ImageSpoc.class.getClassLoader());
            course_video = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(course_image);
            dest.writeParcelable(image, flags);
            dest.writeString(course_video);

        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Media> CREATOR = new Creator<Media>() {
            @Override
            public Media createFromParcel(Parcel in) {
                return new Media(in);
            }

            @Override
            public Media[] newArray(int size) {
                return new Media[size];
            }
        };
    }

    public static class Image implements Parcelable {
        private String uri;

        protected Image(Parcel in) {
            uri = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uri);
        }

        /**
         * Returns the stored uri passed through UrlUtil.appendImageUrlHost, while writeToParcel
         * writes the stored value unchanged.
         */
        public String getUri() {
            return UrlUtil.appendImageUrlHost(uri);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Image> CREATOR = new Creator<Image>() {
            @Override
            public Image createFromParcel(Parcel in) {
                return new Image(in);
            }

            @Override
            public Image[] newArray(int size) {
                return new Image[size];
            }
        };

    }

    /**
     * Parcels a single uri, like Image but with a public field and no host handling.
     */
    public static class Video implements Parcelable {

        public String uri;


        protected Video(Parcel in) {
            uri = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uri);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Video> CREATOR = new Creator<Video>() {
            @Override
            public Video createFromParcel(Parcel in) {
                return new Video(in);
            }

            @Override
            public Video[] newArray(int size) {
                return new Video[size];
            }
        };
    }

    /**
     * The three strings are written and read in the order raw, small, large.
     */
    public static class ImageSpoc implements Parcelable {

        public String raw;
        public String small;
        public String large;

        ImageSpoc(Parcel in) {
            raw = in.readString();
            small = in.readString();
            large = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(raw);
            dest.writeString(small);
            dest.writeString(large);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ImageSpoc> CREATOR = new Creator<ImageSpoc>() {
            @Override
            public ImageSpoc createFromParcel(Parcel in) {
                return new ImageSpoc(in);
            }

            @Override
            public ImageSpoc[] newArray(int size) {
                return new ImageSpoc[size];
            }
        };
    }

    public static class Schedule implements Parcelable {

        public String start_time;
        public String end_time;
        public String location;
        public String name;
        public int index;
        public String uuid;
        /**
         * Initialized here because readStringList fills an existing list and needs it to be
         * non-null. Field initializers run before the body of the Parcel constructor.
         */
        public List<String> instructors = new ArrayList<>();
        public SurveyStatus surveyStatus;

        public Schedule() {

        }

        /**
         * index is read first, matching the order in writeToParcel.
         */
        protected Schedule(Parcel in) {
            index = in.readInt();
            uuid = in.readString();
            start_time = in.readString();
            end_time = in.readString();
            location = in.readString();
            name = in.readString();
            in.readStringList(instructors);
            // A null surveyStatus written by writeParcelable comes back as null.
            surveyStatus = in.readParcelable(SurveyStatus.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(index);
            dest.writeString(uuid);
            dest.writeString(start_time);
            dest.writeString(end_time);
            dest.writeString(location);
            dest.writeString(name);
            dest.writeStringList(instructors);
            dest.writeParcelable(surveyStatus, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Schedule> CREATOR = new Creator<Schedule>() {
            @Override
            public Schedule createFromParcel(Parcel in) {
                return new Schedule(in);
            }

            @Override
            public Schedule[] newArray(int size) {
                return new Schedule[size];
            }
        };
    }

    public static class SpocPolicy implements Parcelable {

        public boolean enable;

        public String location;

        /**
         * Starts as an empty list for the same reason as in Schedule: readStringList fills an
         * existing list.
         */
        public List<String> instructors = new ArrayList<>();

        public List<Schedule> schedules;

        SpocPolicy(Parcel in) {
            // enable goes through writeValue, so it is unboxed here from a Boolean.
            enable = (Boolean) in.readValue(Boolean.class.getClassLoader());
            location = in.readString();
            in.readStringList(instructors);
            // Pairs with writeTypedList and uses Schedule.CREATOR for each element. A null list is
            // written as -1 and read back as null.
            schedules = in.createTypedArrayList(Schedule.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(enable);
            dest.writeString(location);
            dest.writeStringList(instructors);
            dest.writeTypedList(schedules);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public final static Creator<SpocPolicy> CREATOR = new Creator<SpocPolicy>() {
            @Override
            public SpocPolicy createFromParcel(Parcel in) {
                return new SpocPolicy(in);
            }

            @Override
            public SpocPolicy[] newArray(int size) {
                return new SpocPolicy[size];
            }
        };
    }
}
