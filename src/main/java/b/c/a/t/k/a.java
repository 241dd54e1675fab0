package b.c.a.t.k;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class a {

    public interface d_2 {
        com.bumptech.glide.util.pool.StateVerifier d();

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
    public static <T extends d_2> androidx.core.util.Pools.Pool<T> a(int poolSize, b_2<T> factory) {
        // The cast holds for any T because a_4 never reads its argument.
        return a(new androidx.core.util.Pools.SynchronizedPool(poolSize), factory, (e_2<T>) (e_2<?>) a_4);
    }

    /**
     * Pool of up to 20 lists; each list is cleared before it goes back, so a reused list starts
     * empty.
     */
    public static <T> androidx.core.util.Pools.Pool<List<T>> a() {
        return a(
                new androidx.core.util.Pools.SynchronizedPool(20),
                () -> new ArrayList<>(),
                (List<T> list) -> list.clear());
    }

    public static <T> androidx.core.util.Pools.Pool<T> a(
            androidx.core.util.Pools.Pool<T> pool, b_2<T> factory, e_2<T> resetter) {
        return new c_2<>(pool, factory, resetter);
    }

    /**
     * The verifier's released flag has a package-private setter in the image library, so it is
     * reached by reflection.
     */
    static void setRecycled(com.bumptech.glide.util.pool.StateVerifier verifier, boolean recycled) {
        try {
            java.lang.reflect.Method method = com.bumptech.glide.util.pool.StateVerifier.class
                    .getDeclaredMethod("setRecycled", boolean.class);
            method.setAccessible(true);
            method.invoke(verifier, recycled);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface e_2<T> {

        void a(T object);
    }

    public interface b_2<T> {

        T a();
    }

    public static final class c_2<T> implements androidx.core.util.Pools.Pool<T> {
        public final androidx.core.util.Pools.Pool<T> c;
        public final b_2<T> a_4;
        public final e_2<T> b_4;

        public c_2(androidx.core.util.Pools.Pool<T> pool, b_2<T> factory, e_2<T> resetter) {
            this.c = pool;
            this.a_4 = factory;
            this.b_4 = resetter;
        }

        /**
         * Takes a pooled object, or builds one with the factory when the pool returns null. The
         * released flag of the verifier from d() is false while the object is in use.
         */
        @Override
        public T acquire() {
            T result = c.acquire();
            if (result == null) {
                result = a_4.a();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            if (result instanceof d_2) {
                setRecycled(((d_2) result).d(), false);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            // The released flag is set to true on release, before the resetter runs and the object
            // returns to the pool.
            if (instance instanceof d_2) {
                setRecycled(((d_2) instance).d(), true);
            }
            b_4.a(instance);
            // Returns whatever the wrapped pool reports for the release.
            return c.release(instance);
        }
    }
}
