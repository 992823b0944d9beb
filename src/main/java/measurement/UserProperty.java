/*
 * Pairs a property name with any value; ServiceCore.setProperty stores the name and the value's
 * String.valueOf text.
 */
package measurement;

/** A named user property value; a null value means the property is cleared. */
public final class UserProperty {
    public final String name;
    private final Object value;

    public UserProperty(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
