package com.ralmeren.model.data.course;

import java.io.Serializable;

/**
 * The price of a course as the portal gives it: the text shown ("99.00") and its value.
 */
public class Price implements Serializable {

    private String price;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * The price as a number; 0 when there is none or it is not a number.
     */
    public float getPriceNumber() {
        if (price == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(price.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
