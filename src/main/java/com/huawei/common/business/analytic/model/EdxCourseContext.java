/*
 * Course-level event context: extends the base context with block ids, source and destination
 * positions, an enrollment flag, an offline flag, a search keyword, a table-of-contents level and
 * an item id. Constructors assign the course id straight to the inherited protected field, while
 * the implicit base constructor still fills user id and language. Positions are boxed Integers, so
 * each int getter needs its setter called first or it throws NullPointerException.
 */
package com.huawei.common.business.analytic.model;

import com.huawei.common.utils.EmptyHelper;

/**
 * description: 课程事件上下文
 */

public class EdxCourseContext extends EdxBaseContext {
    private String block_id;
    private String offline;
    private String dst_block_id;
    private String src_block_id;
    private Integer position;
    private Integer dst_position;
    private Integer src_position;
    /**
     * Defaults to "true"; only setEnroll changes it.
     */
    private String enroll = "true";
    private String keyword;
    private String toc_level;
    private String item_id;

    EdxCourseContext() {
    }

    public EdxCourseContext(String courseid) {
        this.course_id = courseid;
    }

    EdxCourseContext(String courseid, String blockid) {
        this.course_id = courseid;
        this.block_id = blockid;
        // Normalises audio block ids: "audio:b1" becomes "b1", while null, empty or other ids are
        // kept as given; the emptiness check keeps startsWith from running on null.
        if (EmptyHelper.isNotEmpty(block_id)){
            if (block_id.startsWith("audio:")){
                block_id = block_id.replace("audio:" , "");
            }
        }

    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSrc_position(int src_position) {
        // Stores the index plus one, so a zero-based index 0 is kept and reported by
        // getSrc_position as 1; setDst_position does the same for the destination.
        this.src_position = src_position + 1;
    }

    public void setDst_position(int dst_position) {
        this.dst_position = dst_position + 1;
    }

    public void setBlock_id(String block_id) {
        this.block_id = block_id;
    }


    public void setSrc_block_id(String src_block_id) {
        this.src_block_id = src_block_id;
    }

    public void setDst_block_id(String dst_block_id) {
        this.dst_block_id = dst_block_id;
    }

    public void setEnroll(String enroll) {
        this.enroll = enroll;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }



    public String getEnroll() {
        return enroll;
    }

    public String getDst_block_id() {
        return dst_block_id;
    }

    public String getSrc_block_id() {
        return src_block_id;
    }

    public String getBlock_id() {
        return block_id;
    }

    public int getDst_position() {
        return dst_position;
    }

    public int getSrc_position() {
        return src_position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Returns "true" once setOffline("true") has run, otherwise whatever string was set, null by
     * default.
     */
    public String isOffline() {
        return offline;
    }

    public void setOffline(String offline) {
        this.offline = offline;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getToc_level() {
        return toc_level;
    }

    public void setToc_level(String toc_level) {
        this.toc_level = toc_level;
    }
}
