// Stands in for the Drive v3 client's File (obfuscated b.f.b.a.b.c.a): a file's metadata, kept as JSON by
// b.f.b.a.LocalDrive.
package b.f.b.a.b.c;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

public class a extends GenericJson {

    @Key
    public String id;
    @Key
    public String name;
    @Key
    public String mimeType;
    @Key
    public List<String> parents;
    @Key
    public Boolean ownedByMe;
    @Key
    public Boolean trashed;

    /** The name. */
    public String a() {
        return name;
    }

    public String getId() {
        return id;
    }

    /** True when the file is owned by the user. */
    public boolean b() {
        return Boolean.TRUE.equals(ownedByMe);
    }

    /** True when the file is in the trash. */
    public boolean c() {
        return Boolean.TRUE.equals(trashed);
    }

    /** Sets the name. */
    public a b(String name) {
        this.name = name;
        return this;
    }

    /** Sets the MIME type. */
    public a a(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    /** Sets the parent folders' ids. */
    public a a(List<String> parents) {
        this.parents = parents;
        return this;
    }
}
