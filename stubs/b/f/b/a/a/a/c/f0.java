// Stands in for the Docs v1 client's Range (obfuscated b.f.b.a.a.a.c.f0): document indexes, end excluded.
package b.f.b.a.a.a.c;

public class f0 {

    public int startIndex;
    public int endIndex;

    public f0 b(int startIndex) {
        this.startIndex = startIndex;
        return this;
    }

    public f0 a(int endIndex) {
        this.endIndex = endIndex;
        return this;
    }
}
