package unnamed;

import java.util.HashMap;

/**
 * Resource ids by name, read once from the package's generated R class and kept; 0 when there is
 * no such resource.
 */
public class ResourceHelper {
    public static final HashMap<String, Integer> cache = new HashMap<>();

    public static int getIdentifier(String name, String type, String packageName) {
        String key = packageName + ":" + type + "/" + name;
        synchronized (cache) {
            Integer id = cache.get(key);
            if (id == null) {
                try {
                    id = Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
                } catch (ReflectiveOperationException e) {
                    id = 0;
                }
                cache.put(key, id);
            }
            return id;
        }
    }
}
