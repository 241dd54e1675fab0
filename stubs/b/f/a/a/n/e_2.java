// Stands in for the Play services Tasks API's OnSuccessListener (obfuscated name b.f.a.a.n.e_2).
package b.f.a.a.n;

public interface e_2<T> {
    void a(T result);
}
