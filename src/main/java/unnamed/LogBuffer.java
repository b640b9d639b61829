package unnamed;

import java.util.ArrayDeque;

/**
 * Keeps the last lines added, at most maxLines of them; older lines are dropped.
 */
final class LogBuffer {

    private final int maxLines;
    private final ArrayDeque<String> lines = new ArrayDeque<String>();

    LogBuffer(int maxLines) {
        this.maxLines = maxLines;
    }

    /** Adds a line, dropping the oldest one when full. */
    void add(String line) {
        lines.addLast(line);
        while (lines.size() > maxLines) {
            lines.removeFirst();
        }
    }

    /**
     * Returns the kept lines in order, joined with no separator (callers add their own "\n").
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line);
        }
        return sb.toString();
    }
}
