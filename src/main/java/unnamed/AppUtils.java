package unnamed;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Small helpers of the screens: dialogs, resource ids by name, the kept repeat choice.
 */
public class AppUtils extends ResourceHelper {

    public static AlertDialog.Builder createDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static int getResourceId(String name, String type, String packageName) {
        return getIdentifier(name, type, packageName);
    }

    /** Kept where the service reads it when it starts: "startSlideshow". */
    public static void saveRepeat(Context context, boolean repeat) {
        context.getApplicationContext().getSharedPreferences("RMpreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("startSlideshow", repeat).apply();
    }
}
