/*
 * Reuses FavoriteClickListener for all-words rows, passing the important and not-important icons
 * as its two drawables.
 */
package unnamed;

import ir.elsarix.R;

/**
 * The star of an all-words row: the same toggle as a popular word's, with this list's icons.
 */
public final class StatusClickListener extends FavoriteClickListener {
    public StatusClickListener(Word word) {
        super(word, R.drawable.ic_action_important, R.drawable.ic_action_not_important);
    }
}
