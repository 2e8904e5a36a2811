/*
 * info comes from the cover query; genres stays empty until MovieRepository fills it in.
 */
package unnamed;

/**
 * A movie's basic row (info), its cover image bytes and its space-joined genres.
 */
public class MovieCover {
    public WordEntry info = new WordEntry();
    public byte[] cover = null;
    public String genres = "";
}
