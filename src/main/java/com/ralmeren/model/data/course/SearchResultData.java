/*
 * Models a paged search response and the per-hit records it contains, built by Gson from JSON
 * whose snake_case keys match the field names directly. SearchResultData carries a SearchObject
 * page (total count, next and previous markers, result list) plus classification fields. Each
 * SearchResult adds display-side derivations on top of the raw values: fallback level type, a
 * default rating, highlighted title and teacher text rewritten from <em> markup into coloured font
 * tags, and splitting of course run entries on a "###" separator. HighLighted has its own
 * Deserializer that turns a parse failure into a null value.
 */
package com.ralmeren.model.data.course;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.huawei.common.business.home.classfication.model.ClassificationData;
import com.huawei.common.utils.EmptyHelper;
import com.ralmeren.utils.common.UrlUtil;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchResultData {

    private SearchObject objects;
    /**
     * Classification entries returned alongside the hits, kept in the order the JSON gives them.
     */
    private List<ClassificationData.ClassificationMap> fields;

    public SearchObject getObjects() {
        return objects;
    }

    public void setObjects(SearchObject objects) {
        this.objects = objects;
    }

    public List<ClassificationData.ClassificationMap> getFields() {
        return fields;
    }

    public void setFields(List<ClassificationData.ClassificationMap> fields) {
        this.fields = fields;
    }

    /**
     * One page of hits: count is the total reported by the server, while next and previous are
     * kept as the strings received.
     */
    public static class SearchObject {
        private int count;
        private String next;
        private String previous;
        private List<SearchResult> results;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getNext() {
            return next;
        }

        public void setNext(String next) {
            this.next = next;
        }

        public String getPrevious() {
            return previous;
        }

        public void setPrevious(String previous) {
            this.previous = previous;
        }

        public List<SearchResult> getResults() {
            return results;
        }

        public void setResults(List<SearchResult> results) {
            this.results = results;
        }

        /**
         * Appends a further page to the hits already held, creating the list on first use so that
         * a page loaded by JSON and later pages can be merged. The argument must be non-null,
         * since it is handed straight to addAll.
         */
        public void addResults(List<SearchResult> results) {
            if (this.results == null) {
                this.results = new ArrayList<>();
            }
            this.results.addAll(results);
        }
    }

    public static class SearchResult implements Serializable {
        /**
         * Separator inside a course_runs entry: text before it is the run, text after it is that
         * run's title.
         */
        private final String splitStr = "###";

        private String end;
        private String card_image_url;
        private String card_image;
        private String key;
        private String start;
        private String level_type;
        private String content_type;

        private String uuid;
        /**
         * Zero means no rating was supplied; getFavorable_rate maps it to 5.
         */
        private float favorable_rate = 0;
        /**
         * Parallel to course_runs by index; getCleanTitle reads the title at the same position as
         * the run.
         */
        private List<String> course_run_titles;
        private String title;
        private List<String> course_runs;
        private String number;
        private HighLighted highlighted;
        private String image_id;
        private boolean certificate_flag;
        private String compress_card_image;
        private Price price;
        private int enrolled_students = 0;
        private String teachers_name;

        private String video_url;
        private int play_counts;
        private String live_id;
        private int live_status;
        private int live_audiences;

        private int watch_mode;
        private int duration;
        private String live_name;


        private boolean toggle_about;

        public void setToggle_about(boolean toggle_about) {
            this.toggle_about = toggle_about;
        }

        public boolean isToggle_about() {
            return toggle_about;
        }

        public String getEnd() {
            return end;
        }

        public void setEnd(String end) {
            this.end = end;
        }

        public void setPlay_counts(int play_counts) {
            this.play_counts = play_counts;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public int getPlay_counts() {
            return play_counts;
        }

        public int getDuration() {
            return duration;
        }


        public void setVideo_url(String video_url) {
            this.video_url = video_url;
        }

        public String getVideo_url() {
            return video_url;
        }

        public void setWatch_mode(int watch_mode) {
            this.watch_mode = watch_mode;
        }

        public int getWatch_mode() {
            return watch_mode;
        }

        public void setLive_id(String live_id) {
            this.live_id = live_id;
        }

        public String getLive_id() {
            return live_id;
        }

        public void setLive_status(int live_status) {
            this.live_status = live_status;
        }

        public int getLive_status() {
            return live_status;
        }

        public void setLive_audiences(int live_audiences) {
            this.live_audiences = live_audiences;
        }

        public int getLive_audiences() {
            return live_audiences;
        }

        public void setLive_name(String live_name) {
            this.live_name = live_name;
        }

        public String getLive_name() {
            return live_name;
        }

        public String getContent_type() {
            return content_type;
        }

        public void setContent_type(String content_type) {
            this.content_type = content_type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getCard_image_url() {
            return UrlUtil.appendImageUrlHost(card_image_url);
        }

        public void setCard_image_url(String card_image_url) {
            this.card_image_url = card_image_url;
        }

        public String getCard_image() {
            return card_image;
        }

        public void setCard_image(String card_image) {
            this.card_image = card_image;
        }

        public String getStart() {
            return start;
        }

        public void setStart(String start) {
            this.start = start;
        }

        public String getLevel_type() {
            // An empty or null level_type falls back to content_type. For example, level_type ""
            // with content_type "live" returns "live", so callers can classify hits that carry
            // only a content type.
            if (TextUtils.isEmpty(level_type)) {
                return content_type;
            }
            return level_type;
        }

        public void setLevel_type(String level_type) {
            this.level_type = level_type;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public float getFavorable_rate() {
            // An unset rating shows as the top score: 0 returns 5, while 4.2 is returned
            // unchanged.
            return favorable_rate == 0 ? 5 : favorable_rate;
        }

        public void setFavorable_rate(float favorable_rate) {
            this.favorable_rate = favorable_rate;
        }

        public List<String> getCourse_run_titles() {
            return course_run_titles;
        }

        public void setCourse_run_titles(List<String> course_run_titles) {
            this.course_run_titles = course_run_titles;
        }

        public List<String> getCourse_runs() {
            return course_runs;
        }

        public void setCourse_runs(List<String> course_runs) {
            this.course_runs = course_runs;
        }

        public int getEnrolled_students() {
            return enrolled_students;
        }

        public void setEnrolled_students(int enrolled_students) {
            this.enrolled_students = enrolled_students;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getImage_id() {
            return image_id;
        }

        public void setImage_id(String image_id) {
            this.image_id = image_id;
        }

        public HighLighted getHighlighted() {
            return highlighted;
        }

        public void setHighlighted(HighLighted highlighted) {
            this.highlighted = highlighted;
        }

        public boolean isCertificate_flag() {
            return certificate_flag;
        }

        public void setCertificate_flag(boolean certificate_flag) {
            this.certificate_flag = certificate_flag;
        }

        public String getCompress_card_image() {
            return compress_card_image;
        }

        public void setCompress_card_image(String compress_card_image) {
            this.compress_card_image = compress_card_image;
        }

        public Price getPrice() {
            return price;
        }

        public void setPrice(Price price) {
            this.price = price;
        }

        public String getTeachers_name() {
            // Prefers the first highlighted teacher string when the highlight, its list and that
            // first entry all pass EmptyHelper.isNotEmpty, and otherwise uses the plain
            // teachers_name. The <em> markers become font tags, so "<em>ab</em>cd" turns into
            // "<font color=\"#02BFFC\">ab</font>cd".
            if (highlighted != null && EmptyHelper.isNotEmpty(highlighted.teachers_name) && EmptyHelper.isNotEmpty(highlighted.teachers_name.get(0))) {
                return highlighted.teachers_name.get(0).replace("<em>", htmlLeft).replace("</em>", htmlRight);
            } else {
                return teachers_name;
            }
        }

        public void setTeachers_name(String teachers_name) {
            this.teachers_name = teachers_name;
        }

        /**
         * Strips the title part that may follow the separator in a course run entry.
         *
         * @return course run
         */
        String getCleanRun(int start) {
            // Uses the first occurrence of the separator. "r1###Intro" gives "r1", and an entry
            // without "###" comes back whole. The index must be valid for course_runs.
            String courseRun = course_runs.get(start);
            return courseRun.contains(splitStr) ? courseRun.substring(0, courseRun.indexOf(splitStr)) : courseRun;
        }

        private String getCleanTitle(int start) {

            String courseRun = course_runs.get(start);
            if (courseRun.contains(splitStr)) {
                // The offset 3 is the length of splitStr, so "r1###Intro" yields "Intro".
                return courseRun.substring(courseRun.indexOf(splitStr) + 3, courseRun.length());
            }
            // Without an inline title, the title list at the same index is used. Any failure
            // there, such as a null list or an index beyond its end, falls back to the run string
            // itself.
            try {
                return course_run_titles.get(start);
            } catch (Exception e) {
                return courseRun;
            }
        }

        /**
         * Replacements for the <em>/</em> highlight markers used by getTeachers_name and
         * getHighLightedTitle.
         */
        private final String htmlLeft = "<font color=\"#02BFFC\">";
        private final String htmlRight = "</font>";

        public String getHighLightedTitle() {
            // Only the first highlighted title is used; a null highlight or an empty title list
            // falls back to the plain title.
            if (highlighted == null || EmptyHelper.isEmpty(highlighted.title)) {
                return title;
            } else {
                return highlighted.title.get(0).replace("<em>", htmlLeft).replace("</em>", htmlRight);
            }
        }


    }

    /**
     * Server-side search highlights, each a list of text fragments in which matched words are
     * wrapped in <em> tags.
     */
    public static class HighLighted implements Serializable {
        private List<String> title;
        private List<String> teachers_name;

        public List<String> getTitle() {
            return title;
        }

        public void setTitle(List<String> title) {
            this.title = title;
        }

        public List<String> getTeachers_name() {
            return teachers_name;
        }

        public void setTeachers_name(List<String> teachers_name) {
            this.teachers_name = teachers_name;
        }


        public static class Deserializer implements JsonDeserializer<HighLighted> {

            @Override
            public HighLighted deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws
                    JsonParseException {
                try {
                    // A fresh default Gson has no custom adapters, so this parse cannot call back
                    // into this deserializer. Any exception is logged and null is returned, which
                    // leaves the owning highlighted field empty instead of failing the surrounding
                    // parse.
                    return new GsonBuilder().create().fromJson(json, HighLighted.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }
    }


}
