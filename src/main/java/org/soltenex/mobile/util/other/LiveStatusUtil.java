/*
 * Maps an integer live status to a label, an icon and a color from app resources, using LiveStatus
 * constants. Only TYPE_LIVEING and TYPE_STOP get their own strings and icons; every other value
 * falls to the waiting resources.
 */
package org.soltenex.mobile.util.other;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import org.soltenex.mobile.R;
import org.soltenex.mobile.model.data.others.LiveStatus;

public class LiveStatusUtil {


    // status: 1 = living, 4 = suspended, anything else = waiting
    public static String getLiveStatusString(Context context, int status) {
        // The final else also catches unknown or negative status values, so an unrecognized status
        // shows as waiting rather than failing.
        if (status == LiveStatus.TYPE_LIVEING) {
            return context.getString(R.string.live_living);
        } else if (status == LiveStatus.TYPE_STOP) {
            return context.getString(R.string.live_pause);
        } else {
            return context.getString(R.string.live_waiting);
        }
    }

    /**
     * Uses the same three-way split as getLiveStatusString, so a status's icon always matches its
     * label.
     */
    public static Drawable getLiveStatusDrawable(Context context, int status) {
        if (status == LiveStatus.TYPE_LIVEING) {
            return ContextCompat.getDrawable(context, R.drawable.ic_living_live_blue);
        } else if (status == LiveStatus.TYPE_STOP) {
            return ContextCompat.getDrawable(context, R.drawable.ic_living_suspend_blue);
        } else {
            return ContextCompat.getDrawable(context, R.drawable.ic_waiting_live_green);
        }
    }


    public static int getLiveStatusColor(Context context, int status) {
        // Living and stopped share one color, so only waiting is told apart by color and the other
        // two need the icon or label.
        if (status == LiveStatus.TYPE_LIVEING || status == LiveStatus.TYPE_STOP) {
            return ContextCompat.getColor(context, R.color.edx_blue);
        } else {
            return ContextCompat.getColor(context, R.color.x17C891);
        }
    }
}
