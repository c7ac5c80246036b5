package event.model;

import java.util.ArrayList;
import java.util.Iterator;

public final class EventRegistry {
    public static boolean reloadAll = false;
    public static boolean reloadHome = false;
    public static final ArrayList<String> changedCategories = new ArrayList<>();

    /**
     * Adds clientId only when no equal entry exists and keeps first-registration order. Each call scans
     * the whole list.
     */
    public static void markChanged(String clientId) {
        Iterator<String> it = changedCategories.iterator();
        while (it.hasNext()) {
            if (it.next().equals(clientId)) {
                return;
            }
        }
        changedCategories.add(clientId);
    }
}
