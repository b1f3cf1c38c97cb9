/*
 * A base class for work that TaskRunner runs. The pool and thread priority chosen at construction
 * are read by TaskRunner. The only call TaskRunner makes into the work is runInBackground, which
 * calls doInBackground with an empty array.
 */
package com.syteria.name.photo.editor.task;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Work in the manner of AsyncTask, started through TaskRunner.execute: onPreExecute runs on the
 * main thread, doInBackground on a pool thread, and onPostExecute on the main thread with its
 * result.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
    /**
     * Read by TaskRunner on the pool thread and set with Process.setThreadPriority before each
     * run.
     */
    final TaskPriority priority;
    /**
     * Picks which shared TaskRunner pool the work is queued on.
     */
    final ExecutorType executorType;

    public BackgroundTask() {
        this(TaskPriority.MEDIUM, ExecutorType.MEDIUM);
    }

    public BackgroundTask(TaskPriority priority, ExecutorType executorType) {
        this.priority = priority;
        this.executorType = executorType;
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    /**
     * Calls doInBackground with no params, in an array of the Params type the subclass names, so
     * that its override receives the array type it declares.
     */
    @SuppressWarnings("unchecked")
    final Result runInBackground() {
        Class<?> type = getClass();
        // Walks up from the runtime class to the class that extends BackgroundTask directly,
        // because only that class's generic superclass holds the Params argument.
        while (type.getSuperclass() != BackgroundTask.class) {
            type = type.getSuperclass();
        }
        Class<?> paramsClass = Object.class;
        Type superclass = type.getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            // Params that is a type variable or a parameterized type such as List<String> is not a
            // Class, so the array falls back to Object[].
            Type params = ((ParameterizedType) superclass).getActualTypeArguments()[0];
            if (params instanceof Class) {
                paramsClass = (Class<?>) params;
            }
        }
        // For a subclass of BackgroundTask<String, Void, Bitmap>, this passes new String[0]. A
        // plain Object[] would fail the cast in the bridge method that leads to an override taking
        // String[].
        return doInBackground((Params[]) Array.newInstance(paramsClass, 0));
    }
}
