/*
 * Builds the course outline tree from the structure response and answers queries on it.
 * normalizeCourseStructure finds the root block, makes the root node, then walks each block's
 * children list depth first. Every constructor call appends the new node to its parent's children,
 * so sibling order follows the server's lists. Containers recurse and leaves become subclasses
 * chosen by block type and data class; a vertical under a timed exam is cut short, and HTML not
 * available on mobile is left out. find, fetchAllLeafComponents and getVideos walk the same lists
 * in that order.
 */
package com.huawei.common.base.model.course;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * 课程大纲树的节点。构造时挂到父节点的 children 末尾。
 */
public class CourseComponent implements IBlock, Serializable {
    /**
     * Nodes hold both their parent and their children, so serializing any node writes out the
     * whole tree it belongs to.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String blockId;
    private String courseId;
    private BlockType type;
    private String displayName;
    private boolean graded;
    private String format;
    private String due;
    private String start;
    private boolean timeExam;
    private boolean multiDevice;
    private String blockUrl;
    private String webUrl;
    private BlockCount blockCounts;
    private BlockData data;
    private CourseComponent parent;
    /**
     * Starts empty and is filled by the constructors of child nodes. getChildren hands out this
     * list itself, so changing that list changes the tree.
     */
    private List<CourseComponent> children = new ArrayList<>();
    private boolean allowTrial;
    private float progress;

    /**
     * @param blockModel the raw block
     * @param parent     the parent node, or null for the root; the new node is appended to its
     *                   children and takes its course id
     */
    public CourseComponent(BlockModel blockModel, CourseComponent parent) {
        this.id = blockModel.id;
        this.blockId = blockModel.blockId;
        this.type = blockModel.type;
        this.displayName = blockModel.displayName;
        this.graded = blockModel.graded;
        this.format = blockModel.format;
        this.due = blockModel.due;
        this.start = blockModel.start;
        this.timeExam = blockModel.isTimeLimited;
        this.multiDevice = blockModel.multiDevice;
        this.blockUrl = blockModel.studentViewUrl;
        this.webUrl = blockModel.lmsWebUrl;
        this.blockCounts = blockModel.blockCounts;
        this.data = blockModel.data;
        this.parent = parent;
        // A child takes its parent's course id and ignores the block's own, so one id runs through
        // the whole tree. Only a node with no parent reads blockModel.courseId.
        if (parent != null) {
            this.courseId = parent.courseId;
            parent.children.add(this);
        } else {
            this.courseId = blockModel.courseId;
        }
    }

    /**
     * Builds the course tree from the raw structure.
     *
     * @return the root node, or null when the root block is missing
     */
    public static CourseComponent normalizeCourseStructure(CourseStructureV1Model model, String courseId) {
        BlockModel rootBlock = model.getBlockById(model.root);
        if (rootBlock == null) {
            // A null root id, missing blocks or an unknown root id all end here with null.
            return null;
        }
        CourseComponent root = new CourseComponent(rootBlock, null);
        // This must be set before any child is built, because children copy parent.courseId when
        // they are constructed. With courseId null every node gets "", and with "c1" every node
        // gets "c1", whatever the blocks carry.
        root.setCourseId(courseId == null ? "" : courseId);
        for (BlockModel block : model.getDescendants(rootBlock)) {
            normalizeCourseStructure(model, block, root);
        }
        return root;
    }

    private static void normalizeCourseStructure(CourseStructureV1Model model, BlockModel block, CourseComponent parent) {
        // Containers are checked first. A leaf type gets its subclass only when its data was
        // parsed into the matching class; otherwise it falls through to OtherBlockModel.
        if (block.isContainer()) {
            // Applies only to a vertical whose direct parent node was built from a time-limited
            // block.
            if (BlockType.VERTICAL == block.type && parent.isTimeExam()) {
                // A vertical of a timed exam becomes one TIME_EXAM leaf carrying the exam's name.
                CourseComponent wrapper = new CourseComponent(block, parent);
                // The wrapper is built before the block is changed, so it keeps the vertical's
                // type and name. The changes that follow write into the BlockModel held by the
                // model, and the vertical's own children are never visited.
                block.displayName = parent.getDisplayName();
                block.type = BlockType.TIME_EXAM;
                new OtherBlockModel(block, wrapper);
            } else {
                CourseComponent container = new CourseComponent(block, parent);
                for (BlockModel child : model.getDescendants(block)) {
                    normalizeCourseStructure(model, child, container);
                }
            }
        } else if (BlockType.DISCUSSION == block.type && block.data instanceof DiscussionData) {
            new DiscussionBlockModel(block, parent);
        } else if (BlockType.PDF == block.type && block.data instanceof PdfData) {
            new PdfBlockModel(block, parent);
        } else if ((BlockType.FLOWPLAYER == block.type || BlockType.VIDEOJS == block.type)
                && block.data instanceof VideoData) {
            new VideoBlockModel(block, parent);
        } else if (BlockType.EXAM == block.type && block.data instanceof ExamData) {
            new ExamBlockModel(block, parent);
        } else if (BlockType.HTML == block.type && block.data instanceof HtmlData) {
            // An HTML block with mobileAvailable false gets no node at all, unlike unknown types,
            // which still appear through OtherBlockModel.
            if (((HtmlData) block.data).mobileAvailable) {
                new HtmlBlockModel(block, parent);
            }
        } else {
            new OtherBlockModel(block, parent);
        }
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public BlockType getType() {
        return type;
    }

    public void setType(BlockType type) {
        this.type = type;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isGraded() {
        return graded;
    }

    public String getFormat() {
        return format;
    }

    public String getDue() {
        return due;
    }

    public String getStart() {
        return start;
    }

    public boolean isMultiDevice() {
        return multiDevice;
    }

    /**
     * The student-view URL of the block, loaded in web views.
     */
    public String getBlockUrl() {
        return blockUrl;
    }

    /**
     * The LMS web URL of the block (a timed exam opens there).
     */
    public String getWebUrl() {
        return webUrl;
    }

    public BlockCount getBlockCounts() {
        return blockCounts;
    }

    public BlockData getData() {
        return data;
    }

    public CourseComponent getParent() {
        return parent;
    }

    @Override
    public List<CourseComponent> getChildren() {
        return children;
    }

    /**
     * Callers must pass CourseComponent elements. The cast is unchecked, so other IBlock types are
     * caught, as ClassCastException, only when an element is later read as a CourseComponent.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void setChildren(List<? extends IBlock> children) {
        this.children = (List<CourseComponent>) children;
    }

    @Override
    public boolean getAllowTrial() {
        return allowTrial;
    }

    @Override
    public boolean isAllowTrial() {
        return allowTrial;
    }

    @Override
    public void setAllowTrial(boolean allowTrial) {
        this.allowTrial = allowTrial;
    }

    /**
     * Completion between 0 and 1.
     */
    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public boolean isContainer() {
        return type != null && type.isContainer();
    }

    public boolean isChapter() {
        return type == BlockType.CHAPTER;
    }

    public boolean isSequential() {
        return type == BlockType.SEQUENTIAL;
    }

    public boolean isVertical() {
        return type == BlockType.VERTICAL;
    }

    public boolean isTimeExam() {
        return timeExam;
    }

    /**
     * Follows parent links up to the node whose parent is null; called on the root, it returns
     * this.
     */
    public CourseComponent getRoot() {
        CourseComponent node = this;
        while (node.parent != null) {
            node = node.parent;
        }
        return node;
    }

    /**
     * @return the direct children that are leaves
     */
    public List<CourseComponent> getChildLeafs() {
        // A child with a null type counts as a leaf, since isContainer is false for it.
        // getChildContainers takes the rest, so the two lists split the children between them.
        List<CourseComponent> leafs = new ArrayList<>();
        for (CourseComponent child : children) {
            if (!child.isContainer()) {
                leafs.add(child);
            }
        }
        return leafs;
    }

    /**
     * @return the direct children that are containers
     */
    public List<CourseComponent> getChildContainers() {
        List<CourseComponent> containers = new ArrayList<>();
        for (CourseComponent child : children) {
            if (child.isContainer()) {
                containers.add(child);
            }
        }
        return containers;
    }

    /**
     * Depth first, this node first.
     *
     * @return the first node that matches, or null
     */
    public CourseComponent find(Filter<CourseComponent> matcher) {
        // Pre-order: a matching parent wins over any matching child, and earlier siblings'
        // subtrees are searched before later ones.
        if (matcher.apply(this)) {
            return this;
        }
        for (CourseComponent child : children) {
            CourseComponent found = child.find(matcher);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public CourseComponent findByBlockId(final String blockId) {
        return find(new Filter<CourseComponent>() {
            @Override
            public boolean apply(CourseComponent component) {
                // TextUtils.equals treats two nulls as equal, so a null blockId returns the first
                // node in pre-order whose block id is also null.
                return TextUtils.equals(blockId, component.getBlockId());
            }
        });
    }

    public CourseComponent findByModuleId(final String moduleId) {
        return find(new Filter<CourseComponent>() {
            @Override
            public boolean apply(CourseComponent component) {
                return TextUtils.equals(moduleId, component.getId());
            }
        });
    }

    /**
     * Adds, in tree order, every leaf under this node (or this node when it is a leaf) whose type
     * is in the set.
     */
    public void fetchAllLeafComponents(List<CourseComponent> leaves, EnumSet<BlockType> types) {
        // Containers are only descended into, never added, even when their type is in the set. A
        // leaf with a null type is skipped, since EnumSet.contains(null) is false. Example: a
        // chapter holding a VIDEOJS leaf and a PDF leaf, with types {VIDEOJS}, adds just the video
        // leaf.
        if (!isContainer()) {
            if (types.contains(type)) {
                leaves.add(this);
            }
        } else {
            for (CourseComponent child : children) {
                child.fetchAllLeafComponents(leaves, types);
            }
        }
    }

    /**
     * Every video leaf under this node (or this node when it is one), in tree order.
     */
    public List<VideoBlockModel> getVideos() {
        List<VideoBlockModel> videos = new ArrayList<>();
        collectVideos(videos);
        return videos;
    }

    private void collectVideos(List<VideoBlockModel> videos) {
        // Goes by the node's class, not its type, and keeps descending below a video node, unlike
        // fetchAllLeafComponents, which stops at leaves.
        if (this instanceof VideoBlockModel) {
            videos.add((VideoBlockModel) this);
        }
        for (CourseComponent child : children) {
            child.collectVideos(videos);
        }
    }
}
