/*
 * Styles a custom tag in two steps. When the tag opens, it records where its text will start in
 * the output and the raw size and colour attribute strings. When the tag closes, it pops that
 * record and puts size and colour spans over the text appended in between. The records are kept on
 * a stack, so nested tags of the same name each style their own text. A tag without usable
 * attributes is left unstyled.
 */
package com.ralmeren.utils.other;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Styles the text of a custom HTML tag, e.g. &lt;myfont size="36px" color="#8A8A8A"&gt;, with its
 * size (pixels) and colour. Html does not hand the attributes of unknown tags over, so they are
 * read from the parser's current element.
 */
public class MyHtmlTagHandler implements Html.TagHandler {
    private static final String TAG = "MyHtmlTagHandler";

    private final String tagName;
    /**
     * Open tags not yet closed, innermost on top; each closing tag pops the most recent opening
     * one.
     */
    private final Deque<Mark> marks = new ArrayDeque<>();

    private static class Mark {
        final int start;
        final String size;
        final String color;

        Mark(int start, String size, String color) {
            this.start = start;
            this.size = size;
            this.color = color;
        }
    }

    public MyHtmlTagHandler(String tagName) {
        this.tagName = tagName;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Tags of any other name are left to Html; the name match ignores case.
        if (!tagName.equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            Attributes attributes = currentAttributes(xmlReader);
            String size = attributes == null ? null : attributes.getValue("size");
            String color = attributes == null ? null : attributes.getValue("color");
            // The current output length is where this tag's text will begin, because Html appends
            // the text after this call.
            marks.push(new Mark(output.length(), size, color));
        } else if (!marks.isEmpty()) {
            Mark mark = marks.pop();
            int end = output.length();
            // An element with no text gets no span.
            if (end <= mark.start) {
                return;
            }
            // A size that cannot be parsed gives no size span, but the colour is still applied;
            // the one-argument AbsoluteSizeSpan is in pixels.
            Integer size = parsePixels(mark.size);
            if (size != null) {
                output.setSpan(new AbsoluteSizeSpan(size), mark.start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (mark.color != null) {
                try {
                    // Color.parseColor throws IllegalArgumentException for a format it does not
                    // know; the colour is then only logged and skipped, and the size span stays.
                    output.setSpan(new ForegroundColorSpan(Color.parseColor(mark.color.trim())), mark.start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "colour " + mark.color);
                }
            }
        }
    }

    /**
     * "36px" or "36" gives 36.
     */
    private static Integer parsePixels(String size) {
        if (size == null) {
            return null;
        }
        // For example, " 12.6PX" becomes "12.6px", then "12.6", then 12.6, which rounds to 13;
        // "abc" fails to parse and gives null.
        String digits = size.trim().toLowerCase().replace("px", "").trim();
        try {
            return Math.round(Float.parseFloat(digits));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The attributes of the element the HTML parser is opening.
     */
    private static Attributes currentAttributes(XMLReader xmlReader) {
        try {
            // Reads a private field of the reader by reflection. If the field or the element's
            // attribute field is not there, the exception is logged and null is returned, so the
            // tag's text stays unstyled.
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            // No element being opened means there are no attributes to read.
            if (element == null) {
                return null;
            }
            Field attributesField = element.getClass().getDeclaredField("theAtts");
            attributesField.setAccessible(true);
            return (Attributes) attributesField.get(element);
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.w(TAG, "no attributes", e);
            return null;
        }
    }
}
