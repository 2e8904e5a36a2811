/*
 * A plain row holder that LessonAdapter draws and LessonClickListener reads; both treat id -2 as a
 * header.
 */
package unnamed;

/**
 * One row of the lessons list: a lesson (id from 1, start = offset of its first word among the
 * movie's ranked words) or a tiny header (id -2, start -1), with its title and subtitle.
 */
public class LessonItem {
    public int id;
    public int start;
    public String title;
    public String subtitle;

    public LessonItem(int id, int start, String title, String subtitle) {
        this.id = id;
        this.start = start;
        this.title = title;
        this.subtitle = subtitle;
    }
}
