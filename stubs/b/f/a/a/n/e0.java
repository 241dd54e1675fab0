// Stands in for the Play services Tasks API's task implementation (obfuscated name b.f.a.a.n.e0): a task that
// is completed once with a result or an exception and then runs its listeners and continuations on the
// executors they were given.
package b.f.a.a.n;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class e0<T> extends h_2<T> {

    private boolean complete;
    private T result;
    private Exception exception;
    private final List<Runnable> waiting = new ArrayList<>();

    public void setResult(T result) {
        finish(result, null);
    }

    public void setException(Exception exception) {
        finish(null, exception);
    }

    private void finish(T result, Exception exception) {
        List<Runnable> ready;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            this.result = result;
            this.exception = exception;
            ready = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable action : ready) {
            action.run();
        }
    }

    /** Runs the action on the executor once this task is complete (at once if it already is). */
    private void whenComplete(Executor executor, Runnable action) {
        synchronized (this) {
            if (!complete) {
                waiting.add(() -> executor.execute(action));
                return;
            }
        }
        executor.execute(action);
    }

    /** Completes this task the way the other task completed, once it has. */
    private void follow(h_2<T> other) {
        e0<T> task = (e0<T>) other;
        task.whenComplete(Runnable::run, () -> finish(task.result, task.exception));
    }

    @Override
    public synchronized boolean d() {
        return complete && exception == null;
    }

    @Override
    public <R> h_2<R> b(Executor executor, Continuation<T, h_2<R>> continuation) {
        e0<R> next = new e0<>();
        whenComplete(executor, () -> {
            try {
                next.follow(continuation.a(this));
            } catch (Exception e) {
                next.setException(e);
            }
        });
        return next;
    }

    @Override
    public <R> h_2<R> a(SuccessContinuation<? super T, R> continuation) {
        return a(j.a, continuation);
    }

    @Override
    public <R> h_2<R> a(Executor executor, SuccessContinuation<? super T, R> continuation) {
        e0<R> next = new e0<>();
        whenComplete(executor, () -> {
            if (exception != null) {
                next.setException(exception);
                return;
            }
            try {
                next.follow(continuation.a(result));
            } catch (Exception e) {
                next.setException(e);
            }
        });
        return next;
    }

    @Override
    public h_2<T> a(Activity activity, c_2<T> listener) {
        whenComplete(j.a, () -> listener.a(this));
        return this;
    }

    @Override
    public h_2<T> a(e_2<? super T> listener) {
        whenComplete(j.a, () -> {
            if (exception == null) {
                listener.a(result);
            }
        });
        return this;
    }

    /** Calls the listener on the executor with the exception once this task fails. */
    public h_2<T> a(Executor executor, d_2 listener) {
        whenComplete(executor, () -> {
            if (exception != null) {
                listener.a(exception);
            }
        });
        return this;
    }
}
