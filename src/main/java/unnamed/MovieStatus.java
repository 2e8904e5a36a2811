/*
 * Holds one status row. lesson -1 marks a status with no stored row, which LessonClickListener
 * tests after queryStatus.
 */
package unnamed;

/**
 * One row of the status table. The defaults are the table's column defaults.
 */
public class MovieStatus {
    public int movieId = -3;
    public int level = -1;
    public int lesson = -1;
    public int wordNum = 0;
}
