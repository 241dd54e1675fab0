// Stands in for the Docs v1 client's BatchUpdateDocumentRequest (obfuscated b.f.b.a.a.a.c.b_2).
package b.f.b.a.a.a.c;

import java.util.List;

public class b_2 {

    public List<i0> requests;

    public b_2 a(List<i0> requests) {
        this.requests = requests;
        return this;
    }
}
