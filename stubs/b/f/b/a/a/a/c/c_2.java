// Stands in for the Docs v1 client's BatchUpdateDocumentResponse (obfuscated b.f.b.a.a.a.c.c_2).
package b.f.b.a.a.a.c;

public class c_2 {
}
