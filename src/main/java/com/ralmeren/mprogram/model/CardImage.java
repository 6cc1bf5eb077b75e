/*
 * Carries a program's card image in two sizes, large and medium. Each size is an ImageSize holding
 * only a url, and either size may be null when the data leaves it out.
 */
package com.ralmeren.mprogram.model;

import java.io.Serializable;

/**
 * The card images of a program in its sizes; each size carries its url.
 */
public class CardImage implements Serializable {
    private ImageSize large;
    private ImageSize medium;

    public ImageSize getLarge() {
        return large;
    }

    public void setLarge(ImageSize large) {
        this.large = large;
    }

    public ImageSize getMedium() {
        return medium;
    }

    public void setMedium(ImageSize medium) {
        this.medium = medium;
    }

    /**
     * ImageSize is Serializable as well, because serializing a CardImage that holds a non-null
     * size would otherwise throw NotSerializableException.
     */
    public static class ImageSize implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
