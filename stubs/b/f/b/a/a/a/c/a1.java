// Stands in for the Docs v1 client's UpdateTextStyleRequest (obfuscated b.f.b.a.a.a.c.a1).
package b.f.b.a.a.a.c;

public class a1 {

    public f0 range;
    public t0 textStyle;
    /** The style fields to change, comma separated. */
    public String fields;

    public a1 a(f0 range) {
        this.range = range;
        return this;
    }

    public a1 a(t0 textStyle) {
        this.textStyle = textStyle;
        return this;
    }

    public a1 a(String fields) {
        this.fields = fields;
        return this;
    }
}
