/*
 * Keeps a learner's place in a course: course ID, video URL, current and previous block IDs, unit
 * positions, page URLs and the course component last shown. Block IDs are turned into components
 * by searching the tree from that component's root, which lets the enclosing sequential and
 * chapter and the sibling index be found. Until saveCurrentCourseComponent has been called, those
 * lookups yield null or -1. clearAllRecord resets only the current block and component.
 */
package com.huawei.common.business.analytic;

import android.text.TextUtils;

import com.huawei.common.base.model.course.BlockType;
import com.huawei.common.base.model.course.CourseComponent;
import com.huawei.common.base.model.course.Filter;
import com.huawei.common.base.model.course.IBlock;
import com.huawei.common.utils.UrlUtil;

public class EdxCourseStudyRecord {
    private String mCourseId;
    private String mVideoUrl;
    private String mLastBlockId;
    private String mCurrentBlockId;
    /**
     * -1 means no unit position has been saved yet.
     */
    private int mCurrentCourseUnitPosition = -1;
    private int mLastCourseUnitPosition = -1;
    /**
     * Both page URLs start as the host URL from UrlUtil.getEdxHostUrl when the record is built.
     */
    private String mLastPageUrl = UrlUtil.getEdxHostUrl();
    private String mCurrentPageUrl = UrlUtil.getEdxHostUrl();

    private CourseComponent mCurrentCourseComponent;

    public String getCourseId() {
        return mCourseId;
    }

    public void setCourseId(String mCourseId) {
        this.mCourseId = mCourseId;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.mVideoUrl = videoUrl;
    }

    public void saveLastBlockId(String lastBlockId) {
        this.mLastBlockId = lastBlockId;
    }

    public void saveCurrentBlockId(String currentBlockId) {
        this.mCurrentBlockId = currentBlockId;
    }

    public void saveLastCourseUnitPosition(int position) {
        this.mLastCourseUnitPosition = position;
    }

    public void saveCurrentCourseUnitPosition(int position) {
        this.mCurrentCourseUnitPosition = position;
    }

    public void saveCurrentCourseComponent(CourseComponent component) {
        this.mCurrentCourseComponent = component;
    }

    void saveLastPageUrl(String lastPageUrl) {
        this.mLastPageUrl = lastPageUrl;
    }

    void saveCurrentPageUrl(String currentPageUrl) {
        this.mCurrentPageUrl = currentPageUrl;
    }

    public String getLastBlockId() {
        return mLastBlockId;
    }

    public String getCurrentBlockId() {
        return mCurrentBlockId;
    }

    public int getmCurrentCourseUnitPosition() {
        return mCurrentCourseUnitPosition;
    }

    public int getmLastCourseUnitPosition() {
        return mLastCourseUnitPosition;
    }

    CourseComponent getCurrentCourseComponent() {
        return mCurrentCourseComponent;
    }

    private String getCourseUnitSequentialId(CourseComponent component) {
        if (component == null) {
            return null;
        }
        // Climbs parents until a SEQUENTIAL block; if the root comes first, the root's ID is
        // returned rather than null.
        while (!(component.getType() == BlockType.SEQUENTIAL)) {
            // The root check ends the climb before getParent could run past the top of the tree.
            if (component.getRoot().equals(component)) {
                break;
            }
            component = component.getParent();
        }
        return component.getBlockId();
    }

    private String getCourseUnitChapterId(CourseComponent component) {
        if (component == null) {
            return null;
        }
        // Same climb, stopping at CHAPTER; for a vertical under a sequential under chapter C, two
        // steps reach C and its ID is returned.
        while (!(component.getType() == BlockType.CHAPTER)) {
            if (component.getRoot().equals(component)) {
                break;
            }
            component = component.getParent();
        }
        return component.getBlockId();
    }

    /**
     * Resolves the saved current block ID, not the cached component, and gives null when no
     * component or block ID is saved or the ID is not in the tree.
     */
    String getCourseUnitSequentialId() {
        return getCourseUnitSequentialId(mCurrentBlockId);
    }

    String getCourseUnitChapterId() {
        return getCourseUnitChapterId(mCurrentBlockId);
    }

    /**
     * Zero-based index of the current block among its parent's children, or -1 when no component
     * is saved, the block ID is not in the tree, there is no parent, or no child matches.
     */
    public int getCompPostion() {
        if (mCurrentCourseComponent == null) {
            return -1;
        }
        // When the saved block ID has moved on, the cached component is swapped for the one found,
        // so later calls start from it.
        if (!TextUtils.equals(mCurrentCourseComponent.getBlockId(), mCurrentBlockId)) {
            CourseComponent found = findCourseComponentByBlockId(mCurrentBlockId);
            if (found == null) {
                return -1;
            }
            mCurrentCourseComponent = found;
        }
        CourseComponent parent = mCurrentCourseComponent.getParent();
        if (parent == null) {
            return -1;
        }
        // The counter starts at -1 and rises before each compare, so the first child gives 0 and a
        // block that is third child gives 2.
        int currentPosition = -1;
        for (IBlock block : parent.getChildren()) {
            currentPosition += 1;
            // Every child is cast to CourseComponent; any other IBlock throws here.
            if (TextUtils.equals(((CourseComponent) block).getBlockId(), mCurrentCourseComponent.getBlockId())) {
                return currentPosition;
            }
        }
        return -1;
    }

    private String getCourseUnitChapterId(String blockId) {
        CourseComponent component = findCourseComponentByBlockId(blockId);
        return getCourseUnitChapterId(component);
    }

    private String getCourseUnitSequentialId(String blockId) {
        CourseComponent component = findCourseComponentByBlockId(blockId);
        return getCourseUnitSequentialId(component);
    }

    /**
     * The saved component is returned directly when its ID matches, skipping the walk from the
     * root.
     */
    private CourseComponent findCourseComponentByBlockId(final String blockId) {
        if (mCurrentCourseComponent == null) {
            return null;
        }
        if (blockId == null) {
            return null;
        }
        if (blockId.equals(mCurrentCourseComponent.getBlockId())) {
            return mCurrentCourseComponent;
        }
        return mCurrentCourseComponent.getRoot().find(new Filter<CourseComponent>() {
            @Override
            public boolean apply(CourseComponent courseComponent) {
                return courseComponent.getBlockId().equals(blockId);
            }
        });
    }

    public String getLastPageUrl() {
        return mLastPageUrl;
    }

    public String getCurrentPageUrl() {
        return mCurrentPageUrl;
    }

    /**
     * Course ID, video URL, previous block, positions and page URLs keep their values; lookups
     * give null or -1 until a component is saved again.
     */
    public void clearAllRecord() {
        mCurrentBlockId = null;
        mCurrentCourseComponent = null;
    }
}
