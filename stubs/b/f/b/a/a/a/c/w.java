// Stands in for the Docs v1 client's InsertTextRequest (obfuscated b.f.b.a.a.a.c.w).
package b.f.b.a.a.a.c;

public class w {

    public String text;
    public y location;

    public w a(String text) {
        this.text = text;
        return this;
    }

    public w a(y location) {
        this.location = location;
        return this;
    }
}
