package com.huawei.common.widget.photopick;

/**
 * A folder of pictures: its path, name, first picture and number of pictures.
 */
public class ImageFloder {
    private String dir;
    private String firstImagePath;
    private String name;
    private int count;

    public String getDir() {
        return dir;
    }

    /**
     * Also takes the folder's name from the last segment of the path, e.g. "/sdcard/DCIM" gives
     * "DCIM".
     */
    public void setDir(String dir) {
        this.dir = dir;
        if (dir != null) {
            int index = dir.lastIndexOf('/');
            this.name = index >= 0 ? dir.substring(index + 1) : dir;
        }
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
