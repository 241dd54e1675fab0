// Stands in for the Drive v3 client's FileList (obfuscated b.f.b.a.b.c.b_2).
package b.f.b.a.b.c;

import java.util.List;

public class b_2 {

    private final List<a> files;

    public b_2(List<a> files) {
        this.files = files;
    }

    public List<a> a() {
        return files;
    }
}
