/*
 * Holds one settings row as plain mutable fields with no logic of its own.
 */
package unnamed;

/**
 * One row of the settings table. The defaults are the table's column defaults, but for theme,
 * where -1 means that none is stored.
 */
public class ProgressState {
    public int theme = -1;
    /**
     * There is one movie id per screen, each starting at -3, which the word lists take to mean all
     * movies.
     */
    public int movieIdMovies = -3;
    public int movieIdFav = -3;
    public int movieIdEdu = -3;
    /**
     * The part-of-speech choices start at "ALL", which WordFilter takes to mean no part-of-speech
     * filter.
     */
    public String moviesPos = "ALL";
    public String popularPos = "ALL";
    public String commonPos = "ALL";
    public String favoritePos = "ALL";
    public int level = -1;
    public int lesson = -1;
    public int lessonStart = -1;
    public int wordNum = 0;
}
