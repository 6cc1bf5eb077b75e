/*
 * Response that reports the last visited module. It prefers a "vertical" entry from the visited
 * path and falls back to the plain module id.
 */
package com.huawei.common.business.dashboard.video.model;

import java.util.List;

public class LastAccessedResponse {
    private String last_visited_module_id;
    public List<String> last_visited_module_path;

    public String getLastVisitedModuleId() {
        // Example: for the path ["a", "b", "x-vertical"], the second entry lacks "vertical", so
        // the scan returns "x-vertical". A path shorter than 2 entries, or one with no match,
        // returns last_visited_module_id.
        if (last_visited_module_path != null && last_visited_module_path.size() >= 2) {
            String secondEntry = last_visited_module_path.get(1);
            if (secondEntry.contains("vertical")) {
                return secondEntry;
            } else {
                for (String entry : last_visited_module_path) {
                    if (entry.contains("vertical")) {
                        return entry;
                    }
                }
            }
        }
        return last_visited_module_id;
    }
}
