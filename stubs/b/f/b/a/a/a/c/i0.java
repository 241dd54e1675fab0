// Stands in for the Docs v1 client's Request (obfuscated b.f.b.a.a.a.c.i0): one change of a batch update.
package b.f.b.a.a.a.c;

public class i0 {

    public w insertText;
    public a1 updateTextStyle;

    public i0 a(w insertText) {
        this.insertText = insertText;
        return this;
    }

    public i0 a(a1 updateTextStyle) {
        this.updateTextStyle = updateTextStyle;
        return this;
    }
}
