/*
 * Data model for a paged search response. SearchObject carries the total count, the next and
 * previous page links, and the result list, while fields carries classification entries. Each
 * SearchResult pairs raw fields with an optional highlighted block. Its display getters prefer the
 * highlighted text and turn the <em> markers into a coloured font tag for HTML rendering. A course
 * run string may contain "###": the part before it is a run key into the highlighted run titles,
 * and the part after it is a plain title.
 */
package org.soltenex.mobile.model.data.search;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.huawei.common.business.home.classfication.model.ClassificationData;
import com.huawei.common.utils.EmptyHelper;
import com.ralmeren.model.data.course.Price;
import com.ralmeren.utils.common.UrlUtil;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchResultData {
    private SearchObject objects;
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
         * The list is created on first use and later pages are appended to it. The list argument
         * must be non-null, because addAll needs a collection.
         */
        public void addResults(List<SearchResult>  list){
            if(null==results){
                results=new ArrayList<>();
            }
            results.addAll(list);
        }
    }

    /**
     * Holds highlighted fragments that contain <em> markers: titles, run titles keyed by run key,
     * and teacher names.
     */
    public static class HighLighted implements Serializable {
        private List<String> title;

        public List<String> getTitle() {
            return title;
        }

        public void setTitle(List<String> title) {
            this.title = title;
        }

        public Map<String, String> getCourse_run_titles() {
            return course_run_titles;
        }

        public void setCourse_runs_titles(Map<String, String> course_run_titles) {
            this.course_run_titles = course_run_titles;
        }

        public List<String> getTeachers_name() {
            return teachers_name;
        }

        public void setTeachers_name(List<String> teachers_name) {
            this.teachers_name = teachers_name;
        }

        //key 为 course_runs 中 ### 之前的课程 run 标识
        private Map<String, String> course_run_titles;
        private List<String> teachers_name;

        /**
         * It parses with a fresh default Gson rather than the context, so this deserializer is not
         * invoked on itself and no other registered adapters apply. On any failure it prints the
         * stack trace and returns null, which leaves highlighted null.
         */
        public static class Deserializer implements JsonDeserializer<SearchResultData.HighLighted> {
            @Override
            public HighLighted deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                try {
                    return new GsonBuilder()
                            .create()
                            .fromJson(json, HighLighted.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }
    }

    public static class SearchResult implements Serializable {

        private String uuid;
        private String key;
        private String content_type;
        private String title;
        private List<String> course_run_titles;
        private String card_image_url;
        private String card_image;
        private String number;
        private String image_id;
        private List<String> course_runs;
        private String teachers_name;
        private String start;
        private int enrolled_students;
        private String level_type;
        private boolean certificate_flag;
        private HighLighted highlighted;
        private String compress_card_image;
        /**
         * This separator is three characters long, which is why getCleanTitle skips indexOf + 3.
         */
        private final String splitStr = "###";
        /**
         * The text wrapped by <em> is rewritten between htmlLeft and htmlRight.
         */
        private final String htmlLeft = "<font color=\"#02BFFC\">";
        private final String htmlRight = "</font>";
        private Price price;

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
            // The stored value is passed through UrlUtil.appendImageUrlHost on every read and is
            // not cached.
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

        private float favorable_rate = 0;

        public float getFavorable_rate() {
           // A rating of 0, including an unset one, is reported as 5; any other value is returned
           // as stored, such as 4.2 as 4.2.
           return favorable_rate==0?5:favorable_rate;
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

            // Only the first highlighted teacher entry is used, and only when it is non-empty. For
            // example, "<em>ab</em>c" becomes htmlLeft + "ab" + htmlRight + "c". Otherwise the raw
            // teachers_name is returned.
            if (highlighted != null && EmptyHelper.isNotEmpty(highlighted.teachers_name) &&
                    EmptyHelper.isNotEmpty(highlighted.teachers_name.get(0))) {
                return highlighted.teachers_name.get(0).replace("<em>", htmlLeft).replace("</em>", htmlRight);
            } else {
                return teachers_name;
            }
        }

        public void setTeachers_name(String teachers_name) {
            this.teachers_name = teachers_name;
        }

        public int getHighLightedCount() {
            // Returns the number of highlighted run titles, or 0 when there is no highlight block
            // or no map.
            if (highlighted != null && highlighted.course_run_titles != null) {
                return highlighted.course_run_titles.size();
            }
            return 0;
        }


        public List<String> getMatchedList() {

            // With no highlighted run titles, the raw course_run_titles list is returned as is,
            // possibly null.
            if (highlighted == null || EmptyHelper.isEmpty(highlighted.course_run_titles)) {
                return course_run_titles;
            } else {
                // When highlights exist but there are no course runs, null is returned rather than
                // an empty list.
                if(EmptyHelper.isEmpty(course_runs)){
                    return null;
                }
                List<String> newList = new ArrayList<>();
                // One entry is built per course run, in order, so the result lines up index by
                // index with course_runs.
                for (int i = 0; i < course_runs.size(); i++) {

                    String key = getCleanRun(i);
                    // The run key, meaning the part before "###", is looked up in the highlighted
                    // map. A hit is shown with its markup converted.
                    String value = highlighted.course_run_titles.get(key);
                    if (value != null) {
                        newList.add(value.replace("<em>", htmlLeft).replace("</em>", htmlRight));
                    } else {
                        // A run with no highlight falls back to its plain title.
                        newList.add(getCleanTitle(i));
                    }
                }
                return newList;
            }
        }


        /**
         * For example, "run1###Intro" gives "run1", and a string without "###" is returned whole.
         */
        String getCleanRun(int index) {
            String title = course_runs.get(index);
            if (title.contains(splitStr)) {
                title = title.substring(0, title.indexOf(splitStr));
            }
            return title;
        }

        private String getCleanTitle(int index) {
            String title = course_runs.get(index);
            if (title.contains(splitStr)) {
                // For example, "run1###Intro" gives "Intro".
                title = title.substring(title.indexOf(splitStr) + 3, title.length());
            } else {
                try {
                    // Without a separator, the title at the same index in course_run_titles is
                    // used. If that list is null or too short, the exception is swallowed and the
                    // raw run string is kept.
                    title = course_run_titles.get(index);
                } catch (Exception e) {
                }
            }
            return title;
        }


        public String getHighLightedTitle() {
            // Only the first highlighted title is used, with its <em> markers converted. When
            // there are no highlighted titles, the plain title is returned.
            if (highlighted == null || EmptyHelper.isEmpty(highlighted.title)) {
                return title;
            } else {
                return highlighted.title.get(0).replace("<em>", htmlLeft).replace("</em>", htmlRight);
            }
        }
    }
}
