package b.c.a.t.k;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class a {

    public interface d_2 {
        b.c.a.t.k.d_2 d();

    }

    /**
     * Shared resetter that ignores its argument, for pooled objects that need no clearing before
     * reuse.
     */
    public static final e_2<Object> a_4 =
            new e_2<Object>() {
                @Override
                public void a(Object object) {
                    // Do nothing.
                }
            };

    @SuppressWarnings("unchecked")
    public static <T extends d_2> d.h.j.c_2<T> a(int poolSize, b_2<T> factory) {
        // The cast holds for any T because a_4 never reads its argument.
        return a(new d.h.j.e_2(poolSize), factory, (e_2<T>) (e_2<?>) a_4);
    }

    /**
     * Pool of up to 20 lists; each list is cleared before it goes back, so a reused list starts
     * empty.
     */
    public static <T> d.h.j.c_2<List<T>> a() {
        return a(
                new d.h.j.e_2(20),
                () -> new ArrayList<>(),
                (List<T> list) -> list.clear());
    }

    public static <T> d.h.j.c_2<T> a(
            d.h.j.c_2<T> pool, b_2<T> factory, e_2<T> resetter) {
        return new c_2<>(pool, factory, resetter);
    }

    public interface e_2<T> {

        void a(T object);
    }

    public interface b_2<T> {

        T a();
    }

    public static final class c_2<T> implements d.h.j.c_2<T> {
        public final d.h.j.c_2<T> c;
        public final b_2<T> a_4;
        public final e_2<T> b_4;

        public c_2(d.h.j.c_2<T> pool, b_2<T> factory, e_2<T> resetter) {
            this.c = pool;
            this.a_4 = factory;
            this.b_4 = resetter;
        }

        /**
         * Takes a pooled object, or builds one with the factory when the pool returns null. The
         * flag a on the object from d() is false while the object is in use.
         */
        @Override
        public T a() {
            T result = c.a();
            if (result == null) {
                result = a_4.a();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            if (result instanceof d_2) {
                ((b.c.a.t.k.d_2.b_2) ((d_2) result).d()).a = false;
            }
            return result;
        }

        @Override
        public boolean a(T instance) {
            // The flag a is set to true on release, before the resetter runs and the object
            // returns to the pool.
            if (instance instanceof d_2) {
                ((b.c.a.t.k.d_2.b_2) ((d_2) instance).d()).a = true;
            }
            b_4.a(instance);
            // Returns whatever the wrapped pool reports for the release.
            return c.a(instance);
        }
    }
}
