/*
 * Helpers shared by the Robolectric tests. freshInit tears down the reporter's static database,
 * worker thread and stream start times before calling init. rows flushes the worker and reads a
 * whole table as column-to-string maps in ID order.
 */
package im.zego.zegoquality;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import quality.core.QualityReporter;
import quality.db.CursorJsonUtils;
import quality.sdk.core.params.QualityParams;

/** Fresh static state per test, init() as an app calls it, and the rows of a table. */
final class QualityTestSupport {

    static ZegoQualityManager freshInit() {
        // The reporter's helper and the bridge's database are closed together, before their fields
        // are cleared, so the previous test leaves no connection open.
        if (QualityReporter.dbHelper != null) {
            QualityReporter.dbHelper.close();
            CursorJsonUtils.database.close();
        }
        if (QualityReporter.handlerThread != null) {
            // Quitting stops the previous worker's looper, so writes queued in one test cannot run
            // during the next.
            QualityReporter.handlerThread.quit();
        }
        // These fields are static, so they are cleared to keep the earlier test's objects from
        // being reused.
        QualityReporter.handlerThread = null;
        QualityReporter.handler = null;
        QualityReporter.dbHelper = null;
        CursorJsonUtils.dbHelper = null;
        // Start times live in the shared settings, so without this a stream started in one test
        // could be reported as a first frame in another.
        QualityParams.instance.playerStreamStartTimes.clear();
        ZegoQualityManager manager = ZegoQualityManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        return manager;
    }

    /** Waits until the "insertData" worker has written what was queued, then reads the table. */
    static List<Map<String, String>> rows(String table) {
        // The null check skips the flush when no worker thread exists.
        if (QualityReporter.handlerThread != null) {
            shadowOf(QualityReporter.handlerThread.getLooper()).idle();
        }
        List<Map<String, String>> rows = new ArrayList<>();
        try (Cursor cursor = QualityReporter.database.rawQuery("SELECT * FROM " + table + " ORDER BY ID", null)) {
            while (cursor.moveToNext()) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // getString returns null for a NULL column, which is how the tests assert that
                    // a field was never set.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }
}
