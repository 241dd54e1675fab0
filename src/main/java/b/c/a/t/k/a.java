package b.c.a.t.k;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class a {

    public interface Poolable {
        com.bumptech.glide.util.pool.StateVerifier getVerifier();

    }

    /**
     * Shared resetter that ignores its argument, for pooled objects that need no clearing before
     * reuse.
     */
    public static final Resetter<Object> EMPTY_RESETTER =
            new Resetter<Object>() {
                @Override
                public void reset(Object object) {
                    // Do nothing.
                }
            };

    @SuppressWarnings("unchecked")
    public static <T extends Poolable> androidx.core.util.Pools.Pool<T> threadSafe(int poolSize, Factory<T> factory) {
        // The cast holds for any T because EMPTY_RESETTER never reads its argument.
        return build(new androidx.core.util.Pools.SynchronizedPool(poolSize), factory, (Resetter<T>) (Resetter<?>) EMPTY_RESETTER);
    }

    /**
     * Pool of up to 20 lists; each list is cleared before it goes back, so a reused list starts
     * empty.
     */
    public static <T> androidx.core.util.Pools.Pool<List<T>> threadSafeList() {
        return build(
                new androidx.core.util.Pools.SynchronizedPool(20),
                () -> new ArrayList<>(),
                (List<T> list) -> list.clear());
    }

    public static <T> androidx.core.util.Pools.Pool<T> build(
            androidx.core.util.Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new FactoryPool<>(pool, factory, resetter);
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

    public interface Resetter<T> {

        void reset(T object);
    }

    public interface Factory<T> {

        T create();
    }

    public static final class FactoryPool<T> implements androidx.core.util.Pools.Pool<T> {
        public final androidx.core.util.Pools.Pool<T> pool;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public FactoryPool(androidx.core.util.Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        /**
         * Takes a pooled object, or builds one with the factory when the pool returns null. The
         * released flag of the verifier from getVerifier() is false while the object is in use.
         */
        @Override
        public T acquire() {
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                setRecycled(((Poolable) result).getVerifier(), false);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            // The released flag is set to true on release, before the resetter runs and the object
            // returns to the pool.
            if (instance instanceof Poolable) {
                setRecycled(((Poolable) instance).getVerifier(), true);
            }
            resetter.reset(instance);
            // Returns whatever the wrapped pool reports for the release.
            return pool.release(instance);
        }
    }
}
