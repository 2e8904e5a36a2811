package unnamed;

/**
 * -1 defaults mean unset. favorite -1 still counts as non-zero.
 */
public class WordEntry {
    public int sourceId = -1;
    public String word  = "";
    public float rating = -1.0f;
    public int favorite = -1;
    public int viewCount = -1;
}
