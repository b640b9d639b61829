/*
 * Immutable pair of a long id and a name, read directly through package-visible final fields.
 */
package unnamed;

/**
 * A record with an id and a name; both are fixed at construction.
 */
public final class NamedRecord {

    final long id;
    final String name;

    NamedRecord(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
