/*
 * Collects the numeric sound ids that have at least one additional sound switched on. It reads
 * every entry in the app's private preferences and keeps keys of the form id_Ply_slot whose value
 * is Boolean true. Each id is kept once, in the map's iteration order.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

/**
 * The sounds for which an additional sound was switched on and kept ("<sound>_Ply_<slot>").
 */
public class SoundStore {

    public static ArrayList<Integer> loadActiveSoundIds(Context context) {
        ArrayList<Integer> ids = new ArrayList<>();
        Map<String, ?> all = context.getSharedPreferences("RMpreferences", Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String[] parts = entry.getKey().split("_Ply_");
            // A key such as "7_Ply_2" splits into "7" and "2". Keys that do not split into exactly
            // two parts, a prefix that is not all digits, and values that are false or not Boolean
            // are all skipped.
            if (parts.length == 2 && Boolean.TRUE.equals(entry.getValue()) && parts[0].matches("\\d+")) {
                Integer id = Integer.valueOf(parts[0]);
                // Several slots on for one sound still add its id only once.
                if (!ids.contains(id)) ids.add(id);
            }
        }
        return ids;
    }
}
