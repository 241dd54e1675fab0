// Stands in for the Docs v1 client's Location (obfuscated b.f.b.a.a.a.c.y): an index in the document, where 1
// is the start of its text.
package b.f.b.a.a.a.c;

public class y {

    public int index;

    public y a(int index) {
        this.index = index;
        return this;
    }
}
