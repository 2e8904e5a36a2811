/*
 * Runs a lesson tap in an order that must be kept. It writes the status row, copies it into
 * settings, stores the lesson's start offset in the settings table and in MainActivity.settings,
 * and only then starts EducationActivity. The database and settings are MainActivity statics
 * shared with the other screens.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import ir.elsarix.EducationActivity;
import ir.elsarix.LessonsActivity;
import ir.elsarix.MainActivity;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A tap on a lesson: records it in status (a new row from its first word, or the stored row seen
 * again), brings settings to that status (movie, lesson, word) and to the lesson's first word
 * offset (lesson_start), then opens the word screen. Tiny headers open nothing.
 */
public final class LessonClickListener implements AdapterView.OnItemClickListener {
    public final LessonsActivity activity;

    public LessonClickListener(LessonsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LessonItem item = activity.lessonItems.get(position);
        // Header rows have id -2 and are not lessons, so a tap on one records nothing.
        if (item.id == -2) {
            return;
        }
        DatabaseManager database = MainActivity.database;
        MovieStatus status = database.queryStatus(activity.page, activity.movieId, item.id);
        int ret;
        // queryStatus gives a blank status (lesson -1) when the lesson has no row yet.
        if (status.lesson == -1) {
            status.movieId = activity.movieId;
            status.level = activity.page;
            status.lesson = item.id;
            // A new status starts at the lesson's first word, index 0.
            status.wordNum = 0;
            ret = database.insertStatus(status);
        } else {
            ret = database.updateStatus(status);
        }
        // A failed write is logged only. syncSettings still receives the status as held in memory.
        if (ret != 0) {
            LoggerProvider.getLogger("jclient.log").severe("Cannot save the status of the selected lesson");
        }
        ElsarixUtils.syncSettings(status);

        // Skips the write when the start is already stored, for example when the same lesson is
        // opened again.
        if (MainActivity.settings.lessonStart != item.start) {
            // try-with-resources closes the statement even when the update throws.
            try (PreparedStatement update = database.localConnection.prepareStatement(
                    "UPDATE settings SET lesson_start=?, "
                            + "modify_time=CAST((julianday('now') - 2440587.5)*86400000 AS INTEGER);")) {
                update.setInt(1, item.start);
                update.executeUpdate();
                // The cached value changes only after the update succeeds, so after a failure it
                // still differs and the next tap tries again.
                MainActivity.settings.lessonStart = item.start;
            } catch (SQLException e) {
                LogUtils.logError(e, LogUtils.newBuilder("Cannot update lesson_start of setting: "),
                        LoggerProvider.getLogger("jclient.log"));
            }
        }
        // The word screen opens even if one of the saves failed.
        activity.startActivity(new Intent(activity.context, EducationActivity.class));
    }
}
