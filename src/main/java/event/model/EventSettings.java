package event.model;

/**
 * Defaults are undeleted, empty clientId and name, order 0 and id 0.
 */
public final class EventSettings {
    public boolean deleted;
    public long id = 0L;
    public String clientId = "";
    public String name = "";
    public int order = 0;
}
