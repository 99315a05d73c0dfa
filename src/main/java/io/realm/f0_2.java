/*
 * Handles the elements of a managed list as String: c, j and q pass each element on after a cast,
 * and f casts the stored element back to String.
 */
package io.realm;

import io.realm.internal.OsList;

import java.util.Locale;

final class f0_2 extends ManagedListOperator<String> {
  f0_2(BaseRealm baseRealm, OsList osList, Class<String> clazz) {
    super(baseRealm, osList, clazz);
  }

  @Override
  public boolean e() {
    return false;
  }

  @Override
  protected void d(Object value) {
    // Null returns before any type check; a non-String value, such as an Integer, gets
    // IllegalArgumentException instead of a ClassCastException later.
    if (value == null) return;
    if (!(value instanceof String)) {
      throw new IllegalArgumentException(String.format(Locale.ENGLISH,
          "Unacceptable value type. Acceptable: %1$s, " + "actual: %2$s .",
          String.class.getName(), value.getClass().getName()));
    }
  }

  @Override
  public void c(Object element) {
    b.i((String) element);
  }

  @Override
  public void j(int index, Object element) {
    b.v(index, (String) element);
  }

  @Override
  protected void q(int index, Object element) {
    b.I(index, (String) element);
  }

  @Override
  public String f(int index) {
    return (String) b.m(index);
  }
}
