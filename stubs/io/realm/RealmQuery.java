// Stand-in for Realm Java (io.realm): Realm is served on Maven Central, but its native library runs
// only on Android. This small replacement keeps the objects in memory (see RealmStore).
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

/**
 * Conditions on one model class. Field names are the model's field names, or dotted paths through
 * its links; a condition on a link to many objects holds when it holds for any of them. Adjacent
 * conditions must all hold; or() separates alternatives, so "a b or c" is (a and b) or c, and
 * beginGroup()/endGroup() bracket a part. A field that does not exist, or whose type does not
 * suit the condition, throws IllegalArgumentException.
 */
public class RealmQuery<E extends RealmModel> {
    static final Class<?>[] INTEGER = {Long.class, Integer.class, Short.class, Byte.class, long.class, int.class, short.class, byte.class};
    private static final Class<?>[] STRING = {String.class};

    private final Realm realm;
    private final Class<E> clazz;
    /** Open groups, innermost first; each is a list of alternatives, each a list of conditions. */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private Comparator<E> order;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        beginGroup();
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private RealmQuery<E> where(String fieldName, Predicate<Object> test, Class<?>... types) {
        List<RealmStore.Property> chain = RealmStore.path(clazz, fieldName);
        Class<?> type = chain.get(chain.size() - 1).type;
        if (types.length > 0 && !Arrays.asList(types).contains(type)) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch, it is " + type.getSimpleName() + ".");
        }
        return add(object -> RealmStore.values(object, chain).stream().anyMatch(test));
    }

    private RealmQuery<E> text(String fieldName, String value, Case casing, BiPredicate<String, String> test) {
        return where(fieldName, field -> field == null || value == null ? field == value
                : test.test(fold((String) field, casing), fold(value, casing)), STRING);
    }

    private static String fold(String text, Case casing) {
        return casing == Case.INSENSITIVE ? text.toLowerCase(Locale.ROOT) : text;
    }

    private static Long whole(Object value) {
        return value == null ? null : ((Number) value).longValue();
    }

    private static boolean isEmpty(Object value) {
        return value instanceof String ? ((String) value).isEmpty() : value instanceof List && ((List<?>) value).isEmpty();
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return where(fieldName, field -> Objects.equals(field, value), STRING);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return where(fieldName, field -> Objects.equals(whole(field), value), INTEGER);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equalTo(fieldName, whole(value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return where(fieldName, field -> !Objects.equals(field, value), STRING);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Long value) {
        return where(fieldName, field -> !Objects.equals(whole(field), value), INTEGER);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return notEqualTo(fieldName, whole(value));
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return where(fieldName, field -> field != null && ((Number) field).longValue() > value, INTEGER);
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return greaterThan(fieldName, (long) value);
    }

    public RealmQuery<E> greaterThan(String fieldName, float value) {
        return where(fieldName, field -> field != null && ((Number) field).floatValue() > value, Float.class, float.class);
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        return text(fieldName, value, Case.SENSITIVE, String::startsWith);
    }

    public RealmQuery<E> endsWith(String fieldName, String value) {
        return text(fieldName, value, Case.SENSITIVE, String::endsWith);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return text(fieldName, value, casing, String::contains);
    }

    public RealmQuery<E> isNull(String fieldName) {
        return where(fieldName, Objects::isNull);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return where(fieldName, Objects::nonNull);
    }

    /** Empty means a string of no characters or a list of no objects; null is not empty. */
    public RealmQuery<E> isEmpty(String fieldName) {
        return where(fieldName, RealmQuery::isEmpty, String.class, RealmList.class);
    }

    public RealmQuery<E> isNotEmpty(String fieldName) {
        return where(fieldName, field -> !isEmpty(field), String.class, RealmList.class);
    }

    public RealmQuery<E> or() {
        List<List<Predicate<Object>>> group = groups.peek();
        if (group.get(group.size() - 1).isEmpty()) {
            throw new UnsupportedOperationException("Missing left-hand side of OR");
        }
        group.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> beginGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        groups.push(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("endGroup() without a beginGroup()");
        }
        List<List<Predicate<Object>>> group = checkComplete(groups.pop());
        return add(object -> matches(group, object));
    }

    /** Sorts by a field, or a path through single links; nulls come first in ascending order. */
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        List<RealmStore.Property> chain = RealmStore.path(clazz, fieldName);
        for (RealmStore.Property property : chain) {
            if (property.type == RealmList.class) {
                throw new IllegalArgumentException("Cannot sort by '" + fieldName + "': it goes through a list.");
            }
        }
        Comparator<Object> values = Comparator.nullsFirst((first, second) -> ((Comparable) first).compareTo(second));
        Comparator<E> ascending = Comparator.comparing(object -> RealmStore.values(object, chain).get(0), values);
        order = sortOrder == Sort.DESCENDING ? ascending.reversed() : ascending;
        return this;
    }

    public RealmResults<E> findAll() {
        if (groups.size() > 1) {
            throw new UnsupportedOperationException("Missing endGroup()");
        }
        List<List<Predicate<Object>>> root = checkComplete(groups.peek());
        List<E> found = new ArrayList<>();
        for (RealmModel object : realm.getStore().objects(clazz)) {
            if (matches(root, object)) {
                found.add(clazz.cast(object));
            }
        }
        if (order != null) {
            found.sort(order);
        }
        return new RealmResults<>(clazz, found);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private static List<List<Predicate<Object>>> checkComplete(List<List<Predicate<Object>>> group) {
        if (group.size() > 1 && group.get(group.size() - 1).isEmpty()) {
            throw new UnsupportedOperationException("Missing right-hand side of OR");
        }
        return group;
    }

    private static boolean matches(List<List<Predicate<Object>>> group, Object object) {
        for (List<Predicate<Object>> alternative : group) {
            if (alternative.stream().allMatch(condition -> condition.test(object))) {
                return true;
            }
        }
        return false;
    }
}
