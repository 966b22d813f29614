package unnamed;

/**
 * An item of the home screen that belongs to one of its sections (clock, media, favourites,
 * prompts, predictions...). The section's number also orders the home screen's items.
 */
public interface Layoutable {
    /** The number of the home section the item belongs to. */
    int getItemCount();

    /** See {@link #getItemCount()}. */
    default int sectionType() {
        return getItemCount();
    }

    /** See {@link #getItemCount()}. */
    default int getSortOrder() {
        return getItemCount();
    }
}
