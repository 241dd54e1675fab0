// Stands in for the Play services Tasks API's SuccessContinuation: turns a task's result into the next task.
package b.f.a.a.n;

public interface SuccessContinuation<T, R> {
    h_2<R> a(T result) throws Exception;
}
