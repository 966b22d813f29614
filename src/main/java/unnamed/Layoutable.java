package unnamed;

/**
 * A row of the home screen, which keeps its rows ordered by kind, then by priority. The kind also
 * names the row for the analytics, see {@link TabKeyResolver}: 1 clock, 4 and 6 media, 5 and 10
 * prompts, 8 favorites, 11 predictions.
 */
public interface Layoutable {

    /** The kind of the row, which orders it among the other kinds. */
    int getItemCount();

    /** Orders rows of the same kind. */
    int getPriority();

    /** The icon the row shows of its source: 0 none, 3 a media session. */
    default int getStatusIcon() {
        return 0;
    }

    /** {@link #getItemCount()} under the name the analytics use. */
    default int sectionType() {
        return getItemCount();
    }

    /** {@link #getItemCount()} under the name the home screen sorts by. */
    default int getSortOrder() {
        return getItemCount();
    }
}
