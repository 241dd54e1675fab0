// Stands in for the Play services Tasks API's OnCompleteListener (obfuscated name b.f.a.a.n.c_2).
package b.f.a.a.n;

public interface c_2<T> {
    void a(h_2<T> task);
}
