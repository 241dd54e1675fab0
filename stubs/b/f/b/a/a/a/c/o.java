// Stands in for the Docs v1 client's Document (obfuscated b.f.b.a.a.a.c.o).
package b.f.b.a.a.a.c;

public class o {

    public String title;
    public String documentId;

    /** Sets the title. */
    public o a(String title) {
        this.title = title;
        return this;
    }

    /** The document's id. */
    public String a() {
        return documentId;
    }
}
