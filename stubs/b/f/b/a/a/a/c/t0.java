// Stands in for the Docs v1 client's TextStyle (obfuscated b.f.b.a.a.a.c.t0).
package b.f.b.a.a.a.c;

public class t0 {

    public x link;

    public t0 a(x link) {
        this.link = link;
        return this;
    }
}
