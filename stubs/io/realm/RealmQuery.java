// Stands in for Realm Java (io.realm.RealmQuery): conditions over one model class of the
// in-memory store (AND by default, or(), not(), groups, dotted paths through links and lists),
// with sort and limit.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class RealmQuery<E> {
    final Realm realm;
    final RealmStore store;
    final Class<E> clazz;
    final Supplier<List<E>> base;

    private final Deque<Group> groups = new ArrayDeque<>();
    private final List<String> sortFields = new ArrayList<>();
    private final List<Sort> sortOrders = new ArrayList<>();
    private long limit = -1;

    /** Conditions joined by AND, those joined by OR(): a disjunction of conjunctions. */
    private static final class Group {
        final List<List<Predicate<Object>>> ors = new ArrayList<>();
        boolean pendingNot;
        final boolean negated;

        Group(boolean negated) {
            this.negated = negated;
            ors.add(new ArrayList<>());
        }

        Predicate<Object> build() {
            final List<List<Predicate<Object>>> terms = new ArrayList<>();
            for (List<Predicate<Object>> and : ors) {
                terms.add(new ArrayList<>(and));
            }
            return obj -> {
                for (List<Predicate<Object>> and : terms) {
                    boolean all = true;
                    for (Predicate<Object> p : and) {
                        if (!p.test(obj)) {
                            all = false;
                            break;
                        }
                    }
                    if (all) {
                        return true;
                    }
                }
                return false;
            };
        }
    }

    RealmQuery(Realm realm, Class<E> clazz) {
        this(realm, realm.store, clazz, null);
    }

    RealmQuery(RealmStore store, Class<E> clazz, Supplier<List<E>> base) {
        this(null, store, clazz, base);
    }

    RealmQuery(Realm realm, RealmStore store, Class<E> clazz, Supplier<List<E>> base) {
        this.realm = realm;
        this.store = store;
        this.clazz = clazz;
        this.base = base;
        groups.push(new Group(false));
    }

    // ---- building ----

    private RealmQuery<E> add(Predicate<Object> p) {
        Group g = groups.peek();
        if (g.pendingNot) {
            p = p.negate();
            g.pendingNot = false;
        }
        g.ors.get(g.ors.size() - 1).add(p);
        return this;
    }

    /** A condition on a field path: true when any value the path reaches passes the test. */
    private RealmQuery<E> any(String field, Predicate<Object> test) {
        return add(obj -> {
            for (Object v : RealmFields.values(obj, field)) {
                if (test.test(v)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> beginGroup() {
        Group g = groups.peek();
        boolean negated = g.pendingNot;
        g.pendingNot = false;
        groups.push(new Group(negated));
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("endGroup() without beginGroup()");
        }
        Group g = groups.pop();
        Predicate<Object> p = g.build();
        return add(g.negated ? p.negate() : p);
    }

    public RealmQuery<E> or() {
        Group g = groups.peek();
        g.ors.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> not() {
        groups.peek().pendingNot = true;
        return this;
    }

    private static boolean same(Object v, Object value) {
        if (v instanceof Number && value instanceof Number) {
            return compare(v, value) == 0;
        }
        if (v instanceof byte[] && value instanceof byte[]) {
            return Arrays.equals((byte[]) v, (byte[]) value);
        }
        return Objects.equals(v, value);
    }

    private static int compare(Object a, Object b) {
        Number x = (Number) a;
        Number y = (Number) b;
        if (isIntegral(x) && isIntegral(y)) {
            return Long.compare(x.longValue(), y.longValue());
        }
        return Double.compare(x.doubleValue(), y.doubleValue());
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    /**
     * Case.INSENSITIVE folds the case of every script here, through String.equalsIgnoreCase and
     * toLowerCase(Locale.ROOT), while Realm documents case-insensitive matching only for Latin
     * character sets; contains() follows the same rule.
     */
    private static boolean sameText(Object v, String value, Case casing) {
        if (v == null || value == null) {
            return v == value;
        }
        return casing == Case.INSENSITIVE ? v.toString().equalsIgnoreCase(value) : v.equals(value);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return any(fieldName, v -> sameText(v, value, casing));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return any(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return any(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Double value) {
        return any(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Float value) {
        return any(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return any(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return notEqualTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value, Case casing) {
        return any(fieldName, v -> !sameText(v, value, casing));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return any(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Long value) {
        return any(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Double value) {
        return any(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Float value) {
        return any(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return any(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return inNumbers(fieldName, values);
    }

    private RealmQuery<E> inNumbers(String fieldName, Number[] values) {
        return any(fieldName, v -> {
            for (Number value : values) {
                if (same(v, value)) {
                    return true;
                }
            }
            return false;
        });
    }

    private RealmQuery<E> compared(String fieldName, Object value, Predicate<Integer> test) {
        return any(fieldName, v -> v != null && test.test(compare(v, value)));
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return compared(fieldName, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return compared(fieldName, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, double value) {
        return compared(fieldName, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, float value) {
        return compared(fieldName, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, int value) {
        return compared(fieldName, value, c -> c >= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return compared(fieldName, value, c -> c >= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, double value) {
        return compared(fieldName, value, c -> c >= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, float value) {
        return compared(fieldName, value, c -> c >= 0);
    }

    public RealmQuery<E> lessThan(String fieldName, int value) {
        return compared(fieldName, value, c -> c < 0);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return compared(fieldName, value, c -> c < 0);
    }

    public RealmQuery<E> lessThan(String fieldName, double value) {
        return compared(fieldName, value, c -> c < 0);
    }

    public RealmQuery<E> lessThan(String fieldName, float value) {
        return compared(fieldName, value, c -> c < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, int value) {
        return compared(fieldName, value, c -> c <= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return compared(fieldName, value, c -> c <= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, double value) {
        return compared(fieldName, value, c -> c <= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, float value) {
        return compared(fieldName, value, c -> c <= 0);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return any(fieldName, v -> v != null && (casing == Case.INSENSITIVE
                ? v.toString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))
                : v.toString().contains(value)));
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return any(fieldName, Objects::nonNull);
    }

    // ---- ordering ----

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[] {fieldName}, new Sort[] {sortOrder});
    }

    private RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        sortFields.clear();
        this.sortOrders.clear();
        sortFields.addAll(Arrays.asList(fieldNames));
        this.sortOrders.addAll(Arrays.asList(sortOrders));
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        if (limit < 1) {
            throw new IllegalArgumentException("Only positive numbers above 0 are allowed. Yours was: " + limit);
        }
        this.limit = limit;
        return this;
    }

    // ---- running ----

    /** What findAll() fixes: the conditions, sort and limit as they are now. */
    static final class Spec<E> {
        final RealmStore store;
        final Class<E> clazz;
        final Supplier<List<E>> base;
        final Predicate<Object> condition;
        final String[] sortFields;
        final Sort[] sortOrders;
        final long limit;

        Spec(RealmStore store, Class<E> clazz, Supplier<List<E>> base, Predicate<Object> condition,
             String[] sortFields, Sort[] sortOrders, long limit) {
            this.store = store;
            this.clazz = clazz;
            this.base = base;
            this.condition = condition;
            this.sortFields = sortFields;
            this.sortOrders = sortOrders;
            this.limit = limit;
        }

        Spec<E> sorted(String[] fields, Sort[] orders) {
            return new Spec<>(store, clazz, base, condition, fields, orders, limit);
        }

        List<E> evaluate() {
            List<E> source = base != null ? base.get() : store.rows(clazz);
            List<E> out = new ArrayList<>();
            for (E e : source) {
                if (e instanceof RealmObject && !((RealmObject) e).isValid()) {
                    continue;
                }
                if (condition.test(e)) {
                    out.add(e);
                }
            }
            if (sortFields.length > 0) {
                Comparator<E> order = null;
                for (int i = 0; i < sortFields.length; i++) {
                    final String f = sortFields[i];
                    Comparator<E> c = (a, b) -> compareValues(RealmFields.of(a.getClass()).value(a, f),
                            RealmFields.of(b.getClass()).value(b, f));
                    if (sortOrders[i] == Sort.DESCENDING) {
                        c = c.reversed();
                    }
                    order = order == null ? c : order.thenComparing(c);
                }
                out.sort(order);
            }
            if (limit > 0 && out.size() > limit) {
                out = new ArrayList<>(out.subList(0, (int) limit));
            }
            return out;
        }

        /** Nulls first; numbers by value; text, booleans and dates by their natural order. */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private static int compareValues(Object a, Object b) {
            if (a == null || b == null) {
                return a == null ? (b == null ? 0 : -1) : 1;
            }
            if (a instanceof Number && b instanceof Number) {
                return compare(a, b);
            }
            if (a instanceof Comparable) {
                return ((Comparable) a).compareTo(b);
            }
            return 0;
        }
    }

    Spec<E> spec() {
        if (groups.size() != 1) {
            throw new UnsupportedOperationException("Missing endGroup()");
        }
        return new Spec<>(store, clazz, base, groups.peek().build(),
                sortFields.toArray(new String[0]), sortOrders.toArray(new Sort[0]), limit);
    }

    /**
     * This stub never checks the calling thread or whether the realm is closed, unlike Realm,
     * which throws IllegalStateException when a query runs on a closed instance or on a thread
     * other than the one that opened it; findFirst() and count() skip the check too.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, spec());
    }

    /** Runs at once: the results are loaded when they are returned. */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    public E findFirst() {
        List<E> rows = spec().evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return spec().evaluate().size();
    }
}
