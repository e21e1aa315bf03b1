/*
 * Stand-in for the app's SOAP gateway (the real one can't be had): one record (row) of its data
 * (a staff, an area, a station, a task, a received call log ...), a kind plus named text fields,
 * as read from a line of the data files or added by a write call.
 */
package gateway;

import java.util.LinkedHashMap;
import java.util.Map;

public class Row {

    public final String kind;
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public Row(String kind) {
        this.kind = kind;
    }

    /** The field's value, or "" when the record has no such field. */
    public String get(String name) {
        String value = fields.get(name);
        return value == null ? "" : value;
    }

    public boolean has(String name) {
        return fields.containsKey(name);
    }

    public Row set(String name, String value) {
        fields.put(name, value == null ? "" : value);
        return this;
    }

    /** Field names in the order they were set. */
    public Map<String, String> fields() {
        return fields;
    }

    /** Case-insensitive, trimmed comparison of a field with a value. */
    public boolean is(String name, String value) {
        return value != null && get(name).trim().equalsIgnoreCase(value.trim());
    }

    @Override
    public String toString() {
        return kind + " " + fields;
    }
}
