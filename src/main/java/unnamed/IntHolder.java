package unnamed;

/**
 * Holds a mutable int value.
 */
final class IntHolder {
    
    int value;

    private IntHolder() {
    }

    // package-level constructor used by other classes
    IntHolder(byte value) {
        // The byte argument is ignored, and value starts at 0.
        this();
    }
}
