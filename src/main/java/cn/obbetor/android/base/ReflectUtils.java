package cn.obbetor.android.base;

/**
 * Small reflection helpers.
 */
public class ReflectUtils {
    private ReflectUtils() {
    }

    /**
     * True when cls is superClass itself or extends/implements it.
     */
    public static boolean isSubclassOf(Class<?> cls, Class<?> superClass) {
        return cls != null && superClass.isAssignableFrom(cls);
    }

    /**
     * Creates an instance through the no-argument constructor, which may be non-public; null when
     * that fails.
     */
    public static <T> T newInstance(Class<T> cls) {
        try {
            java.lang.reflect.Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
