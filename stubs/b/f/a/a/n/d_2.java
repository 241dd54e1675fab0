// Stands in for the Play services Tasks API's OnFailureListener (obfuscated name b.f.a.a.n.d_2).
package b.f.a.a.n;

public interface d_2 {
    void a(Exception exception);
}
