/*
 * Checks MyHtmlTagHandler and ScreenTools.getColorWithAlpha. Given the tag name myfont, the
 * handler turns each tag's size and color attributes into size and colour spans over that tag's
 * text while HtmlCompat parses the markup. The colour helper replaces a colour's alpha using a
 * fraction.
 */
package com.ralmeren.base_layer;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import androidx.core.text.HtmlCompat;

import com.ralmeren.utils.other.MyHtmlTagHandler;
import com.ralmeren.utils.tools.ScreenTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyHtmlTagHandlerTest {

    @Test
    public void stylesTheCustomTagWithItsSizeAndColour() {
        // The two tags list their attributes in opposite orders, so the handler must read them by
        // name, not position.
        Spanned text = HtmlCompat.fromHtml("<p><myfont color=\"#8A8A8A\" size=\"36px\">Time</myfont>"
                        + "<myfont size=\"60px\" color=\"#333333\"> 12 </myfont></p>",
                HtmlCompat.FROM_HTML_MODE_LEGACY, null, new MyHtmlTagHandler("myfont"));
        String s = text.toString();
        int time = s.indexOf("Time");
        // Spans are looked up over exactly the four characters of Time; one size span there shows
        // the second tag's style does not reach it.
        AbsoluteSizeSpan[] sizes = text.getSpans(time, time + 4, AbsoluteSizeSpan.class);
        assertEquals(1, sizes.length);
        // The attribute 36px is expected to become size 36.
        assertEquals(36, sizes[0].getSize());
        ForegroundColorSpan[] colours = text.getSpans(time, time + 4, ForegroundColorSpan.class);
        assertEquals(Color.parseColor("#8A8A8A"), colours[0].getForegroundColor());
        int twelve = s.indexOf("12");
        assertEquals(60, text.getSpans(twelve, twelve + 2, AbsoluteSizeSpan.class)[0].getSize());
        assertEquals(Color.parseColor("#333333"), text.getSpans(twelve, twelve + 2, ForegroundColorSpan.class)[0].getForegroundColor());
    }

    @Test
    public void colourWithAlpha() {
        // Expected alpha is the fraction of 0xFF: 0.5 gives 0x7F and 0 gives 0x00. A fraction of 2
        // still gives 0xFF, so the fraction is held to 0..1. The RGB bits are kept in every case.
        assertEquals(0x7FFFFFFF, ScreenTools.getColorWithAlpha(0.5f, 0xFFFFFFFF));
        assertEquals(0x00123456, ScreenTools.getColorWithAlpha(0f, 0xFF123456));
        assertEquals(0xFF123456, ScreenTools.getColorWithAlpha(2f, 0x00123456));
    }
}
