/*
 * Binds a GemIdEntry to one row of the "GemTodo" table. a_2 resolves the column keys for the gem
 * link and the rawStatus string. Z2 loads the column info and proxy state from the context got
 * from BaseRealm.j, and the accessors read or write that row through the state. The static helpers
 * move objects between forms: F5 builds an unmanaged copy, D5 and C5 copy an object into a Realm,
 * I5 wraps a fresh row in a proxy, and G5 describes the table's two fields. Equality and hashing
 * use the realm path, table name and row index, not field values.
 */
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;
import app.model.Gem;
import app.model.GemIdEntry;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class e1_2 extends GemIdEntry
    implements RealmObjectProxy {

  /**
   * Built once when the class loads, by G5, and handed out unchanged by H5.
   */
  @SuppressWarnings("all")
  private static final OsObjectSchemaInfo f = G5();

  /**
   * Holds the column keys looked up by field name in the "GemTodo" schema. super(2) matches the
   * two fields f and g, while e keeps the value of objectSchemaInfo.c(), which C5 hands to
   * OsObjectBuilder.
   */
  static final class a_2 extends ColumnInfo {
    long f;
    long g;
    long e;

    a_2(OsSchemaInfo dbSchemaInfo) {
      super(2);
      OsObjectSchemaInfo objectSchemaInfo = dbSchemaInfo.b("GemTodo");
      this.f = a("gem", "gem", objectSchemaInfo);
      this.g = a("rawStatus", "rawStatus", objectSchemaInfo);
      this.e = objectSchemaInfo.c();
    }

    /**
     * Copies every key, e included, from one a_2 into another; both arguments must be a_2 or the
     * casts throw ClassCastException.
     */
    @Override
    protected final void b(ColumnInfo rawSrc, ColumnInfo rawDst) {
      final a_2 src = (a_2) rawSrc;
      final a_2 dst = (a_2) rawDst;
      dst.f = src.f;
      dst.g = src.g;
      dst.e = src.e;
    }
  }

  /**
   * Both stay null until Z2 runs, and every accessor dereferences them, so Z2 must have run before
   * any getter or setter is used.
   */
  private a_2 d;
  private ProxyState<GemIdEntry> e;

  /**
   * The body calls e.k() straight away, so e must already be non-null here; Z2 has to have run
   * before this body does.
   */
  e1_2() {
    e.k();
  }

  @Override
  public void Z2() {
    if (this.e != null) {
      return;
    }

    // The column info, realm, row and remaining settings all come from this one context object,
    // which I5 fills with objectContext.g(...) just before it constructs a proxy.
    final BaseRealm.RealmObjectContext context = BaseRealm.j.get();
    this.d = (a_2) context.c();
    this.e = new ProxyState<GemIdEntry>(this);
    e.m(context.e());
    e.n(context.f());
    e.j(context.b());
    e.l(context.d());
  }

  @Override
  @SuppressWarnings("cast")
  public Gem C0() {
    e.e().b();
    // A cleared link gives null without a lookup; otherwise the row key read from column d.f is
    // turned into a Gem by A(...) on the realm from e.e().
    if (e.f().q(d.f)) {
      return null;
    }
    return e.e().A(Gem.class, e.f().u(d.f), false, Collections.<String>emptyList());
  }

  @Override
  public void e0(Gem value) {
    // Two write paths: when e.g() is true the write goes through the row's table with the row
    // index, and it is skipped entirely if e.c() is false or e.d() contains "gem"; otherwise it
    // goes straight to the row.
    if (e.g()) {
      if (!e.c()) {
        return;
      }
      if (e.d().contains("gem")) {
        return;
      }
      if (value != null) {
        // Unmanaged objects are copied into the Realm first
        if (!RealmObject.w5(value)) {
          value = ((Realm) e.e()).w0(value);
        }
      }

      final Row $row = e.f();
      if (value == null) {
        $row.o(d.f);
      } else {
        e.b(value);
        // The target row index is read from value's own proxy state, so value must be a
        // RealmObjectProxy at this point; the copy step above makes that hold for unmanaged
        // values.
        $row.d().K(d.f, $row.getIndex(), ((RealmObjectProxy)value).D4().f().getIndex(), true);
      }
    } else {
      e.e().b();
      if (value == null) {
        e.f().o(d.f);
      } else {
        e.b(value);
        // This path has no copy step: a value that is not a RealmObjectProxy fails the cast with
        // ClassCastException.
        e.f().h(d.f, ((RealmObjectProxy)value).D4().f().getIndex());
      }
    }
  }

  @Override
  @SuppressWarnings("cast")
  public String h() {
    e.e().b();
    return e.f().w(d.g);
  }

  @Override
  public void f(String value) {
    // rawStatus is required, so null gets IllegalArgumentException on both paths; on this first
    // path the check comes after the e.c() test, so with e.c() false the method returns before
    // looking at value.
    if (e.g()) {
      if (!e.c()) {
        return;
      }
      final Row $row = e.f();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'rawStatus' to null.");
      }
      $row.d().N(d.g, $row.getIndex(), value, true);
    } else {
      e.e().b();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'rawStatus' to null.");
      }
      e.f().a(d.g, value);
    }
  }

  @Override
  public ProxyState<?> D4() {
    return e;
  }

  /**
   * Returns null once currentDepth passes maxDepth or for a null object; otherwise it fills a
   * plain GemIdEntry and records in cache the depth it was made at.
   */
  public static GemIdEntry F5(GemIdEntry realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
    if (currentDepth > maxDepth || realmObject == null) {
      return null;
    }
    final RealmObjectProxy.CacheData cachedObject = cache.get(realmObject);
    final GemIdEntry unmanagedObject;
    if (cachedObject == null) {
      unmanagedObject = new GemIdEntry();
      cache.put(realmObject, new RealmObjectProxy.CacheData<>(currentDepth, unmanagedObject));
    } else {
      // A copy made at the same or a shallower depth is reused as is; one made deeper is refilled
      // with the smaller depth recorded. Example with maxDepth 1: reached first at depth 1, the
      // gem is requested at depth 2; reached again at depth 0, the same copy is refilled and the
      // gem is requested at depth 1.
      if (currentDepth >= cachedObject.a) {
        return (GemIdEntry) cachedObject.b;
      }
      unmanagedObject = (GemIdEntry) cachedObject.b;
      cachedObject.a = currentDepth;
    }

    // Deep copy of gem
    unmanagedObject.e0(c1_2.e6(realmObject.C0(), currentDepth + 1, maxDepth, cache));
    unmanagedObject.f(realmObject.h());
    return unmanagedObject;
  }

  /**
   * Creates a new row: plain fields go into OsObjectBuilder, t0() yields the row, I5 wraps it, and
   * only then is the gem link set through the proxy's own setter e0.
   */
  public static GemIdEntry C5(Realm realm, a_2 columnInfo, GemIdEntry newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
    RealmObjectProxy cachedRealmObject = cache.get(newObject);
    if (cachedRealmObject != null) {
      return (GemIdEntry) cachedRealmObject;
    }

    Table table = realm.D0(GemIdEntry.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.e, flags);

    // Add all non-"object reference" fields
    builder.j0(columnInfo.g, newObject.h());

    //noinspection ConstantConditions
    e1_2 realmObjectCopy = I5(realm, builder.t0());
    // Cached before the gem link is handled, so the nested copy gets a cache that already maps
    // newObject to its copy.
    cache.put(newObject, realmObjectCopy);

    Gem gemObj = newObject.C0();
    // A null gem clears the link, a gem already copied in this run is reused from cache, and any
    // other gem goes to c1_2.c6 with the same update flag, cache and flags.
    if (gemObj == null) {
      realmObjectCopy.e0(null);
    } else {
      Gem cachedgem = (Gem) cache.get(gemObj);
      if (cachedgem != null) {
        realmObjectCopy.e0(cachedgem);
      } else {
        realmObjectCopy.e0(c1_2.c6(realm, (c1_2.a_2) realm.U().f(Gem.class), gemObj, update, cache, flags));
      }
    }

    return realmObjectCopy;
  }

  /**
   * Throws when the object's realm has a b different from this realm's b, returns the object
   * unchanged when its realm has the same path, and otherwise returns the cached copy or makes one
   * with C5.
   */
  public static GemIdEntry D5(Realm realm, a_2 columnInfo, GemIdEntry object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
    if (object instanceof RealmObjectProxy) {
      RealmObjectProxy objectProxy = (RealmObjectProxy) object;
      if (objectProxy.D4().e() != null) {
        BaseRealm otherRealm = objectProxy.D4().e();
        if (otherRealm.b != realm.b) {
          throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
              " threads cannot be copied into this Realm instance.");
        }
        if (otherRealm.getPath().equals(realm.getPath())) {
          return object;
        }
      }
    }
    BaseRealm.RealmObjectContext context = BaseRealm.j.get();
    RealmObjectProxy cachedRealmObject = cache.get(object);
    if (cachedRealmObject != null) {
      return (GemIdEntry) cachedRealmObject;
    } else {
      return C5(realm, columnInfo, object, update, cache, flags);
    }
  }

  public static a_2 E5(OsSchemaInfo osSchemaInfo) {
    return new a_2(osSchemaInfo);
  }

  public static OsObjectSchemaInfo H5() {
    return f;
  }

  private static OsObjectSchemaInfo G5() {
    // Declares two fields: gem as an OBJECT link to "Gem" and rawStatus as STRING; the final true
    // for rawStatus lines up with its setter refusing null.
    OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("GemTodo", 2, 0);
    builder.a("gem", RealmFieldType.OBJECT, "Gem");
    builder.b("rawStatus", RealmFieldType.STRING, false, false, true);
    return builder.d();
  }

  private static e1_2 I5(BaseRealm realm, Row row) {
    final BaseRealm.RealmObjectContext objectContext = BaseRealm.j.get();
    // The context holds this realm, the new row and the GemIdEntry column info while the proxy is
    // constructed, and a() is called on it right after.
    objectContext.g(realm, row, realm.U().f(GemIdEntry.class), false, Collections.<String>emptyList());
    e1_2 proxy = new e1_2();
    objectContext.a();
    return proxy;
  }

  @Override
  public String toString() {
    if (!RealmObject.x5(this)) {
      return "Invalid object";
    }
    StringBuilder stringBuilder = new StringBuilder("GemTodo = proxy[");
    {
      stringBuilder.append("{gem:");
      // The link is printed only as "Gem" or "null", so printing never reads the linked object's
      // own fields.
      stringBuilder.append(C0() != null ? "Gem" : "null");
      stringBuilder.append("}");
    }
    stringBuilder.append(",");
    {
      stringBuilder.append("{rawStatus:");
      stringBuilder.append(h());
      stringBuilder.append("}");
    }
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

  @Override
  public int hashCode() {
    String realmName = e.e().getPath();
    String tableName = e.f().d().r();
    long rowIndex = e.f().getIndex();

    int result = 17;
    result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
    result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
    // The long row index is folded into an int by xoring its high half into its low half: index 5
    // gives 5, index 4294967297 (2^32+1) gives 0.
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }

  @Override
  public boolean equals(Object o) {
    // Two proxies are equal only when they have the same class, realm path, table name and row
    // index, the same inputs hashCode uses.
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
      e1_2 aGemTodo = (e1_2)o;
      String path = e.e().getPath();
      String otherPath = aGemTodo.e.e().getPath();
      if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
      String tableName = e.f().d().r();
      String otherTableName = aGemTodo.e.f().d().r();
      if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;
      if (e.f().getIndex() != aGemTodo.e.f().getIndex()) return false;

    return true;
  }

}
