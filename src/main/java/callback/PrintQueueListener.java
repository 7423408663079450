package callback;

import java.util.ArrayList;

import app.packet.PageTask;

/**
 * The page queue behind the request-driven pipeline: the task tells it when the job starts, when
 * the printer can take the next page and which pages failed.
 */
public interface PrintQueueListener {
    void onStart();

    void onNeedPage();

    void onPageError(ArrayList<PageTask> pageTasks);
}
