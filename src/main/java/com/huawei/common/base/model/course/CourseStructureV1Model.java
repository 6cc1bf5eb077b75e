package com.huawei.common.base.model.course;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程结构接口的返回：根节点 id 与全部节点
 */
public class CourseStructureV1Model implements Serializable {
    @SerializedName("root")
    public String root;

    @SerializedName("blocks")
    @JsonAdapter(BlockList.Deserializer.class)
    public BlockList blockData;

    /**
     * @return the block with this id, or null when the id is null or unknown
     */
    public BlockModel getBlockById(String id) {
        if (id == null || blockData == null) {
            return null;
        }
        return blockData.get(id);
    }

    /**
     * @return the direct children of the block, in the order of its children list (or of its
     * descendants list when it has no children list); ids with no block are skipped
     */
    public List<BlockModel> getDescendants(BlockModel block) {
        List<BlockModel> list = new ArrayList<>();
        if (block == null) {
            return list;
        }
        List<String> ids = block.children != null ? block.children : block.descendants;
        if (ids == null) {
            return list;
        }
        for (String childId : ids) {
            BlockModel child = getBlockById(childId);
            if (child != null) {
                list.add(child);
            }
        }
        return list;
    }

    /**
     * @return the parsed structure, or null for null, empty or malformed JSON
     */
    public static CourseStructureV1Model parseJson(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, CourseStructureV1Model.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
