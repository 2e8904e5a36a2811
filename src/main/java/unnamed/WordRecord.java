package unnamed;

/**
 * Ids start at -1, strings empty, so none starts null.
 */
public class WordRecord {
    public long wordId = -1;
    public String word = "";
    public String pos = "";
    public String phoneme = "";
    public String translation = "";
    public int count = 0;
    public int movieId = -1;
}
