/*
 * Handles the elements of a managed list as Double: c, j and q turn each element into a double
 * with doubleValue() before passing it on, and f casts the stored element back to Double.
 */
package io.realm;

import io.realm.internal.OsList;

import java.util.Locale;

final class e_2 extends ManagedListOperator<Double> {
  e_2(BaseRealm baseRealm, OsList osList, Class<Double> clazz) {
    super(baseRealm, osList, clazz);
  }

  @Override
  public boolean e() {
    return false;
  }

  @Override
  protected void d(Object value) {
    if (value == null) return;
    if (!(value instanceof Number)) {
      throw new IllegalArgumentException(String.format(Locale.ENGLISH,
          "Unacceptable value type. Acceptable: %1$s, " + "actual: %2$s .",
          Number.class.getName(), value.getClass().getName()));
    }
  }

  @Override
  public void c(Object element) {
    b.d(((Number) element).doubleValue());
  }

  @Override
  public void j(int index, Object element) {
    b.q(index, ((Number) element).doubleValue());
  }

  @Override
  protected void q(int index, Object element) {
    b.D(index, ((Number) element).doubleValue());
  }

  @Override
  public Double f(int index) {
    return (Double) b.m(index);
  }
}
