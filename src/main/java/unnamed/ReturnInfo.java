/*
 * A plain serializable record of a return point. It is filled through the constructor and
 * afterwards changed in place through its public fields.
 */
package unnamed;

import java.io.Serializable;

/**
 * Where a screen with example videos was opened from, so LoginActivity can send the user back
 * there: the word, its movie and part of speech, the screen (state 5 Education, 7 Examples), the
 * back point, the row that was tapped (position) and how many videos were asked for (attempts).
 * It travels as the Intent extra "EXTRA_RETURN".
 */
public class ReturnInfo implements Serializable {
    /**
     * Kept fixed so that a serialized instance stays readable as long as the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    public String word;
    public long wordId;
    public int wordCount;
    public int movieId;
    public String pos;
    public int backPoint;
    public int state;
    /**
     * The constructor does not set attempts or position; they start at 0 and -1, and position
     * stays -1 until a row is recorded.
     */
    public int attempts = 0;
    public int position = -1;

    public ReturnInfo(String word, long wordId, int wordCount, int movieId, String pos,
                      int backPoint, int state) {
        this.word = word;
        this.wordId = wordId;
        this.wordCount = wordCount;
        this.movieId = movieId;
        this.pos = pos;
        this.backPoint = backPoint;
        this.state = state;
    }
}
