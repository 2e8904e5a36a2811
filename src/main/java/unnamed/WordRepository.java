/*
 * Reads words through MovieRepository's shared database. getWords() is getWords(-3), and -3
 * reaches the query as a null movie argument.
 */
package unnamed;

import java.util.List;

/**
 * The words of a movie, or of all movies for -3, most frequent first.
 */
public class WordRepository {
    public static final WordRepository instance = new WordRepository();

    @SuppressWarnings("unchecked")
    public static List<Word> getWords(int movieId) {
        // The other three query arguments are always passed as null.
        return MovieRepository.database.queryWordsByMovie(movieId == -3 ? null : movieId, null, null, null);
    }

    public List<Word> getWords() {
        return getWords(-3);
    }
}
