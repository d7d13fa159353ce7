// Stand-in for Realm Java (io.realm): Realm is served on Maven Central, but its native library runs
// only on Android. This small replacement keeps the objects in memory (see RealmStore).
package io.realm;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;

/**
 * The stored objects a query found, in its order. The list itself is read-only.
 */
public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final Class<E> clazz;
    private final List<E> objects;

    RealmResults(Class<E> clazz, List<E> objects) {
        this.clazz = clazz;
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    /** The largest value of a numeric field (Long for whole numbers, else Double); null if there is none. */
    public Number max(String fieldName) {
        List<RealmStore.Property> chain = RealmStore.path(clazz, fieldName);
        Class<?> type = chain.get(chain.size() - 1).type;
        boolean whole = Arrays.asList(RealmQuery.INTEGER).contains(type);
        if (!whole && !Arrays.asList(Float.class, Double.class, float.class, double.class).contains(type)) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a number.");
        }
        Number max = null;
        for (E object : objects) {
            for (Object value : RealmStore.values(object, chain)) {
                Number number = (Number) value;
                if (number != null && (max == null || (whole ? number.longValue() > max.longValue()
                        : number.doubleValue() > max.doubleValue()))) {
                    max = number;
                }
            }
        }
        return max == null ? null : whole ? (Number) max.longValue() : (Number) max.doubleValue();
    }
}
