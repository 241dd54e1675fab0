// Stands in for Firebase Remote Config's parameter getter (obfuscated b.f.d.w.n.k).
package b.f.d.w.n;

public final class k {

    /** The active values. */
    public final ConfigCache a;
    /** The default values. */
    public final ConfigCache b;

    public k(ConfigCache active, ConfigCache defaults) {
        a = active;
        b = defaults;
    }

    /** The key's value in the cache as a long, or null when it has none or it is not a whole number. */
    public static Long a(ConfigCache cache, String key) {
        String value = cache.values == null ? null : cache.values.get(key);
        if (value == null) {
            return null;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
