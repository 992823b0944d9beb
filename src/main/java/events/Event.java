/*
 * Immutable event identified only by its name.
 */
package events;

public final class Event {
    public final String name;

    public Event(String name) {
        this.name = name;
    }
}
