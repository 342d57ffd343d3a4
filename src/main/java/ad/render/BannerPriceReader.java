/*
 * Walks a chain of field names reflectively from a source object down to an estimated price.
 * readPrice follows each name in turn, using findField to search the object's class and then its
 * superclasses. Any missing field or failed access makes the result null.
 */
package ad.render;

import io.bidmachine.protobuf.Waterfall;

import java.lang.reflect.Field;

/**
 * Reads the estimated price from an ad view by following a path of field names.
 */
public class BannerPriceReader {
    public static Waterfall.Result.EstimatedPrice readPrice(String[] path, Object source) {
        Object value = source;
        try {
            for (String name : path) {
                // A null link partway down stops the walk, so for the path {a, b} with a null
                // field a, the result is null before b is looked up.
                if (value == null) {
                    return null;
                }
                Field field = findField(value.getClass(), name);
                // This makes private fields readable; if access is refused, the exception is
                // caught below and gives null.
                field.setAccessible(true);
                value = field.get(value);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
        // Only a value of the expected type counts, so an empty path returns the source itself
        // when it is already a price.
        return value instanceof Waterfall.Result.EstimatedPrice ? (Waterfall.Result.EstimatedPrice) value : null;
    }

    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
