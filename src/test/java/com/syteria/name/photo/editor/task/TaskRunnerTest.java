/*
 * Checks that TaskRunner.execute runs a BackgroundTask's onPreExecute and onPostExecute on the
 * main thread and doInBackground off it, whether execute is called from the main thread or from
 * another thread.
 */
package com.syteria.name.photo.editor.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {

    /**
     * Records each step's thread in call order: index 0 is onPreExecute, 1 doInBackground and 2
     * onPostExecute.
     */
    static class RecordingTask extends BackgroundTask<Void, Void, String> {
        final List<Thread> threads = new ArrayList<>();
        String result;

        RecordingTask() {
            super(TaskPriority.MEDIUM, ExecutorType.MEDIUM);
        }

        @Override
        protected void onPreExecute() {
            threads.add(Thread.currentThread());
        }

        @Override
        protected String doInBackground(Void... voids) {
            threads.add(Thread.currentThread());
            return "done";
        }

        @Override
        protected void onPostExecute(String result) {
            threads.add(Thread.currentThread());
            this.result = result;
        }
    }

    @Test
    public void workRunsOffTheMainThreadAndPreAndPostRunOnIt() throws Exception {
        Thread main = Looper.getMainLooper().getThread();
        RecordingTask fromMain = new RecordingTask();
        RecordingTask fromWorker = new RecordingTask();

        TaskRunner.execute(fromMain);
        Thread worker = new Thread(() -> TaskRunner.execute(fromWorker));
        worker.start();
        worker.join();
        // Steps posted to the main looper run only when the test idles it. The loop therefore
        // idles and sleeps until both tasks have a result, giving up after 500 rounds of about 10
        // ms.
        for (int i = 0; i < 500 && (fromMain.result == null || fromWorker.result == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        for (RecordingTask task : new RecordingTask[]{fromMain, fromWorker}) {
            assertEquals("done", task.result);
            // fromWorker passing this shows onPreExecute runs on the main thread even when execute
            // was called on another thread.
            assertSame(main, task.threads.get(0));
            assertNotSame(main, task.threads.get(1));
            assertSame(main, task.threads.get(2));
        }
    }
}
