// Stands in for the Play services Tasks API's Continuation: turns a completed task into a result.
package b.f.a.a.n;

public interface Continuation<T, R> {
    R a(h_2<T> task) throws Exception;
}
