/*
 * A plain data row; ids of -1 and empty text mark a record that no query has filled yet.
 */
package unnamed;

/**
 * One example sentence of a word in a movie, as DatabaseManager.queryExamples fills it. index is
 * the part number of the example's media, which no query fills.
 */
public class ExampleRecord {
    public int movieId = -1;
    public long exampleId = -1;
    public long wordId = -1;
    public String example = "";
    public int occurrenceTime = 0;
    public int duration = 0;
    public int index = 0;
}
