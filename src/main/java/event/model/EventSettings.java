package event.model;

/**
 * Defaults are disabled, empty name and label, position 0 and updatedAt 0.
 */
public final class EventSettings {
    public boolean enabled;
    public long updatedAt = 0L;
    public String name = "";
    public String label = "";
    public int position = 0;
}
