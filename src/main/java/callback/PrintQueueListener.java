package callback;

import java.util.ArrayList;

import app.packet.PageTask;

/**
 * The page queue behind the request-driven pipeline: the task tells it when the job starts, when
 * the printer can take the next page and which pages failed. The tasks' other names for the same
 * events are the defaults below.
 */
public interface PrintQueueListener {
    void onStart();

    void onNeedPage();

    void onPageError(ArrayList<PageTask> pageTasks);

    default void onIdle() {
        onNeedPage();
    }

    default void onPagesSent() {
        onNeedPage();
    }

    default void onTasksFailed(ArrayList<PageTask> pageTasks) {
        onPageError(pageTasks);
    }

    default void onUnfinishedTasks(ArrayList<PageTask> pageTasks) {
        onPageError(pageTasks);
    }
}
