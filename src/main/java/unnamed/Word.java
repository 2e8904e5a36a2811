/*
 * A plain data holder for a word row with non-null defaults: empty strings, -1 ids and zero
 * counts.
 */
package unnamed;

/**
 * One row of the words table, with its occurrence count and movie from word_details. favorite is
 * filled by DatabaseManager.markFavorites; level has no column of its own.
 */
public class Word {
    public long wordId = -1;
    public String word = "";
    public String pos = "";
    public String phoneme = "";
    public String translation = "";
    public int count = 0;
    public int movieId = -1;
    public int favorite = 0;
    public int level = 0;
}
