// Stands in for the Play services Tasks API's Task (obfuscated name b.f.a.a.n.h_2): only the members the
// app calls. e0 is the one implementation.
package b.f.a.a.n;

import android.app.Activity;

import java.util.concurrent.Executor;

public abstract class h_2<T> {

    /** True once the task has completed with a result. */
    public abstract boolean d();

    /** Continues with the task the continuation returns, run on the executor once this task completes. */
    public abstract <R> h_2<R> b(Executor executor, Continuation<T, h_2<R>> continuation);

    /** Continues with the task the continuation returns for this task's result, run on the main thread. */
    public abstract <R> h_2<R> a(SuccessContinuation<? super T, R> continuation);

    /** Continues with the task the continuation returns for this task's result, run on the executor. */
    public abstract <R> h_2<R> a(Executor executor, SuccessContinuation<? super T, R> continuation);

    /** Calls the listener on the main thread once this task completes. */
    public abstract h_2<T> a(Activity activity, c_2<T> listener);

    /** Calls the listener on the main thread with the result once this task succeeds. */
    public abstract h_2<T> a(e_2<? super T> listener);
}
