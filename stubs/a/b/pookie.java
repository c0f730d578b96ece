// Plain stand-in for an outside library call made at start (not served): it shows nothing.
package a.b;

import android.content.Context;

public class pookie {
    public static void ad(Context context) {}
}
