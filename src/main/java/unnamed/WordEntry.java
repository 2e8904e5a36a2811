package unnamed;

/**
 * -1 defaults mean unset. isAdult -1 still counts as non-zero.
 */
public class WordEntry {
    public int movieId = -1;
    public String title = "";
    public float rating = -1.0f;
    public int isAdult = -1;
    public int year = -1;
}
