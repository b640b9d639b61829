/*
 * Hands out ids from a counter and keeps added records in insertion order. nextId() does not
 * advance, so a fresh store returns 1 until prepareNext() makes it 2, and add() accepts any record
 * without checking its id.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * An in-memory list of records with an id counter starting at 1. nextId() reads the counter and
 * prepareNext() advances it.
 */
public final class RecordStore {

    private long nextId = 1;
    private final List<NamedRecord> records = new ArrayList<NamedRecord>();

    /** Returns the id the next record gets, without advancing. */
    long nextId() {
        return nextId;
    }

    /** Advances the id counter. */
    void prepareNext() {
        nextId++;
    }

    /** Adds a record to the store. */
    void add(NamedRecord record) {
        records.add(record);
    }
}
