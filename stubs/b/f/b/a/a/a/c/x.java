// Stands in for the Docs v1 client's Link (obfuscated b.f.b.a.a.a.c.x).
package b.f.b.a.a.a.c;

public class x {

    public String url;

    public x a(String url) {
        this.url = url;
        return this;
    }
}
