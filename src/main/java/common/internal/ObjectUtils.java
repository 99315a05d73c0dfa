/*
 * Null-safe helpers for equality, hashing and toString output, used by ServiceKey among others.
 */
package common.internal;

import com.google.android.gms.common.internal.Preconditions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ObjectUtils {
    public static boolean equal(Object first, Object second) {
        // Two nulls are equal, and a null first argument against a non-null second is not;
        // otherwise first.equals decides.
        return first == second || first != null && first.equals(second);
    }

    public static int hash(Object... values) {
        // Delegates to Arrays.hashCode, so the result depends on argument order.
        return Arrays.hashCode(values);
    }

    public static ToStringHelper toStringHelper(Object object) {
        return new ToStringHelper(object);
    }


    /**
     * Collects tag=value entries and renders them after the instance's simple class name.
     */
    public static final class ToStringHelper {
        private final Object instance;
        private final List<String> entries;

        private ToStringHelper(Object object) {
            this.instance = Preconditions.checkNotNull(object);
            this.entries = new ArrayList<>();
        }

        public final ToStringHelper add(String tag, Object value) {
            // A null value renders as "null" through String.valueOf.
            this.entries.add(Preconditions.checkNotNull(tag) + "=" + String.valueOf(value));
            return this;
        }

        @Override
        public final String toString() {
            // Example: Foo with add("a", 1) and add("b", null) prints Foo{a=1, b=null}, and with
            // no entries it prints Foo{}.
            StringBuilder builder = new StringBuilder(100);
            builder.append(this.instance.getClass().getSimpleName());
            builder.append('{');
            int size = this.entries.size();

            for (int i = 0; i < size; ++i) {
                builder.append(this.entries.get(i));
                if (i < size - 1) {
                    builder.append(", ");
                }
            }

            return builder.append('}').toString();
        }
    }
}
