/*
 * Exposes one static method taking a Context, whose body is empty.
 */
package org.soltenex.mobile.util.other;

import android.content.Context;

public class BuglyUtil {
    public static void setBuglyStrings(Context context) {
    }
}
