/*
 * Models one enrolled-course entry of a paged learning list: the enrollment record (created, mode,
 * is_active), a nested CourseBean with course details, and an empty CertificateBean. Most members
 * only store and return values. The logic sits in CourseBean, which derives display values on
 * read: offline checks the status against an offline set, getStartTime reformats date-time
 * strings, getHighlightTitle turns search-highlight markup into styled text, and getCourse_image
 * prefixes the image path with a host. Nested MediaBean and CoursewareAccessBean hold the media
 * image and the access result.
 */
package org.soltenex.mobile.model.data.course.paging;

import android.text.Html;

import com.huawei.common.utils.EmptyHelper;
import com.ralmeren.constants.LevelType;
import com.ralmeren.model.data.course.CourseStatus;
import com.ralmeren.utils.base.DateUtil;
import com.ralmeren.utils.common.UrlUtil;

/**
 * One list entry; course and certificate stay null until set, so callers must null-check
 * getCourse() before using the CourseBean helpers.
 */
public class PageBean {

    private String created;
    private String mode;
    private boolean is_active;
    private CourseBean course;
    private CertificateBean certificate;

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public boolean isIs_active() {
        return is_active;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    public CourseBean getCourse() {
        return course;
    }

    public void setCourse(CourseBean course) {
        this.course = course;
    }

    public CertificateBean getCertificate() {
        return certificate;
    }

    public void setCertificate(CertificateBean certificate) {
        this.certificate = certificate;
    }

    /**
     * Course details for an entry. Fields are plain values except where a getter derives its
     * result; those getters read only this object's own fields, so their output changes as soon as
     * the matching setter runs.
     */
    public static class CourseBean {
        private double evaluation_score;
        private boolean evaluation_status;
        private String end;
        private String course_about;
        private String subscription_id;
        private String discussion_url;
        private String name;
        private String course_name;
        private String course_updates;
        private String course_handouts;
        private String org;
        private String id;
        private String start;
        private String highlight;
        private MediaBean media;
        private int progress_percent;
        private String courserun_status;
        private String course_status;
        private String start_display;
        private String start_type;
        private String course_image;
        private String video_outline;
        private int completed_status;
        private String content_type;
        private String level_type;
        private CoursewareAccessBean courseware_access;

        public String getCourse_updates() {
            return course_updates;
        }

        /**
         * True when CourseStatus.INSTANCE.getOFFLINE() reports that it contains the raw
         * course_status value; no trimming or case change is applied first.
         */
        public boolean offline() {
            return CourseStatus.INSTANCE.getOFFLINE().contains(course_status);
        }

        public void setCourse_updates(String course_updates) {
            this.course_updates = course_updates;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        private String number;

        public String getOrg() {
            return org;
        }

        public void setOrg(String org) {
            this.org = org;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public CoursewareAccessBean getCourseware_access() {
            return courseware_access;
        }

        public void setCourseware_access(CoursewareAccessBean courseware_access) {
            this.courseware_access = courseware_access;
        }

        public String getStart_type() {
            return start_type;
        }

        public void setStart_type(String start_type) {
            this.start_type = start_type;
        }

        public int getCompleted_status() {
            return completed_status;
        }

        public void setCompleted_status(int completed_status) {
            this.completed_status = completed_status;
        }

        public MediaBean getMedia() {
            return media;
        }

        public void setMedia(MediaBean media) {
            this.media = media;
        }

        public String getStart() {
            return start;
        }

        /**
         * Reformats start only when it is non-empty and contains a 'T', the separator between date
         * and time in ISO 8601 strings. Any other value, including null or an already formatted
         * date, is returned unchanged, so callers get either the formatted string or the raw one.
         */
        public String getStartTime() {
            if (EmptyHelper.isNotEmpty(start) && start.contains("T")) {
                return DateUtil.DateString2formatStringedx(start);
            }
            return start;
        }

        public void setStart(String start) {
            this.start = start;
        }

        public String getSubscription_id() {
            return subscription_id;
        }

        public void setSubscription_id(String subscription_id) {
            this.subscription_id = subscription_id;
        }

        public String getLevel_type() {
            return level_type;
        }

        public void setLevel_type(String level_type) {
            this.level_type = level_type;
        }

        public String getCourse_about() {
            return course_about;
        }

        public void setCourse_about(String course_about) {
            this.course_about = course_about;
        }

        public double getEvaluation_score() {
            return evaluation_score;
        }

        public void setEvaluation_score(double evaluation_score) {
            this.evaluation_score = evaluation_score;
        }

        public boolean getEvaluation_status() {
            return evaluation_status;
        }

        public String getContent_type() {
            return content_type;
        }

        public void setContent_type(String content_type) {
            this.content_type = content_type;
        }

        public String getEnd() {
            return end;
        }

        public void setEnd(String end) {
            this.end = end;
        }

        public String getVideo_outline() {
            return video_outline;
        }

        public void setVideo_outline(String video_outline) {
            this.video_outline = video_outline;
        }

        public String getDiscussion_url() {
            return discussion_url;
        }

        public void setDiscussion_url(String discussion_url) {
            this.discussion_url = discussion_url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getProgress_percent() {
            return progress_percent;
        }

        public void setProgress_percent(int progress_percent) {
            this.progress_percent = progress_percent;
        }

        public String getStart_display() {
            return start_display;
        }

        public void setStart_display(String start_display) {
            this.start_display = start_display;
        }

        public String getCourse_handouts() {
            return course_handouts;
        }

        public void setCourse_handouts(String course_handouts) {
            this.course_handouts = course_handouts;
        }


        public String getHighlight() {
            return highlight;
        }

        /**
         * Picks the title to show. With no highlight (null or empty per EmptyHelper), a course
         * whose level_type equals LevelType.TYPE_SPOC shows course_name and every other course
         * shows name, as a plain String. Otherwise the highlight markup is converted by replaceEm
         * and parsed with Html.fromHtml, giving styled text. Example: highlight 'Intro to
         * <em>Data</em>' becomes 'Intro to <font color=...>Data</font>', which renders as 'Intro
         * to Data' with Data colored.
         */
        public CharSequence getHighlightTitle() {
            if (EmptyHelper.isEmpty(highlight)) {
                if (LevelType.TYPE_SPOC.equals(level_type)) {
                    return course_name;
                } else {
                    return name;
                }
            } else {
                return Html.fromHtml(replaceEm(highlight));
            }
        }

        /**
         * Rewrites every <em> opening tag and </em> closing tag into a font tag with a fixed
         * color, so Html.fromHtml shows matched terms colored rather than as emphasis. Other tags
         * and text pass through untouched, and an em tag carrying attributes would not match the
         * plain '<em>' text.
         */
        private String replaceEm(String highlight) {
            return highlight.replace("<em>", "<font color=\"#02BFFC\">")
                    .replace("</em>", "</font>");
        }

        public void setHighlight(String highlight) {
            this.highlight = highlight;
        }

        /**
         * Returns the stored path passed through UrlUtil.appendImageUrlHost rather than the raw
         * field, so the value read here differs from what setCourse_image stored; passing it back
         * into the setter stores the already converted string.
         */
        public String getCourse_image() {
            return UrlUtil.appendImageUrlHost(course_image);
        }

        public void setCourse_image(String course_image) {
            this.course_image = course_image;
        }

        public String getCourse_name() {
            return course_name;
        }

        public void setCourse_name(String course_name) {
            this.course_name = course_name;
        }

        public String getCourserun_status() {
            return courserun_status;
        }

        public void setCourserun_status(String courserun_status) {
            this.courserun_status = courserun_status;
        }

        public String getCourse_status() {
            return course_status;
        }

        public void setCourse_status(String course_status) {
            this.course_status = course_status;
        }

        /**
         * Wrapper for the course media block. Its course_image is a nested object with uri and
         * name, separate from CourseBean's own course_image string, and its getter returns that
         * object without any host handling.
         */
        public static class MediaBean {
            /**
             * course_image : {"uri":"/asset-v1:edX+DemoX+Demo_Course+Av+type@asset+block@moon-landing-header.jpg","name":"Course Image"}
             */

            private CourseImageBean course_image;

            public CourseImageBean getCourse_image() {
                return course_image;
            }

            public void setCourse_image(CourseImageBean course_image) {
                this.course_image = course_image;
            }

            /**
             * Holds the image uri and name as received; unlike CourseBean.getCourse_image, getUri
             * adds no host.
             */
            public static class CourseImageBean {
                /**
                 * uri : /asset-v1:edX+DemoX+Demo_Course+Av+type@asset+block@moon-landing-header.jpg
                 * name : Course Image
                 */

                private String uri;
                private String name;

                public String getUri() {
                    return uri;
                }

                public void setUri(String uri) {
                    this.uri = uri;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }
            }
        }

        /**
         * Access result for the courseware. error_code and the two messages are typed Object, so
         * they hold whatever value was set, null included, and callers must check the runtime type
         * before treating them as strings or numbers.
         */
        public static class CoursewareAccessBean {
            /**
             * has_access : true
             * error_code : null
             * developer_message : null
             * user_message : null
             */

            private boolean has_access;
            private Object error_code;
            private Object developer_message;
            private Object user_message;

            public boolean isHas_access() {
                return has_access;
            }

            public void setHas_access(boolean has_access) {
                this.has_access = has_access;
            }

            public Object getError_code() {
                return error_code;
            }

            public void setError_code(Object error_code) {
                this.error_code = error_code;
            }

            public Object getDeveloper_message() {
                return developer_message;
            }

            public void setDeveloper_message(Object developer_message) {
                this.developer_message = developer_message;
            }

            public Object getUser_message() {
                return user_message;
            }

            public void setUser_message(Object user_message) {
                this.user_message = user_message;
            }
        }

    }

    /**
     * Has no fields, so it carries no data; getCertificate can only show whether an object was
     * set.
     */
    public static class CertificateBean {
    }
}
