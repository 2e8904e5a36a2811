package unnamed;

/**
 * Ids and position start at -1, strings empty, so none starts null.
 */
public class WordRecord {
    public long wordId = -1;
    public String word = "";
    public String meaning = "";
    public String example = "";
    public String pronunciation = "";
    public int reviewCount = 0;
    public int position = -1;
}
