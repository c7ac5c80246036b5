package event.model;

import java.util.ArrayList;
import java.util.Iterator;

public final class EventRegistry {
    public static boolean initialized = false;
    public static boolean loaded = false;
    public static final ArrayList entries = new ArrayList();

    /**
     * Adds str only when no equal entry exists and keeps first-registration order. Each call scans
     * the whole list.
     */
    public static void register(String str) {
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            if (((String) it.next()).equals(str)) {
                return;
            }
        }
        entries.add(str);
    }
}
