/*
 * Binds a TrailScore to one row of the "TrailRating" table, whose integer trailId is declared as
 * the primary key beside score, the optional rawDifficulty and the required rawStatus. a_2
 * resolves the four column keys, Z2 loads column info and proxy state from the context in
 * BaseRealm.j, and the accessors read or write the row through that state. I5 copies an object
 * into a Realm: with update set it looks the row up by trailId and overwrites it through O5,
 * otherwise H5 inserts a new row. K5 makes an unmanaged copy, and equality and hashing use realm
 * path, table name and row index.
 */
package io.realm;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;
import app.model.TrailScore;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class e2_2 extends TrailScore
    implements RealmObjectProxy {

  /**
   * Built once at class load by L5 and returned unchanged by M5.
   */
  @SuppressWarnings("all")
  private static final OsObjectSchemaInfo h = L5();

  /**
   * Keeps the column keys for trailId, score, rawDifficulty and rawStatus in f, g, h and i;
   * super(4) matches those four, and e holds objectSchemaInfo.c(), which every OsObjectBuilder
   * here is given.
   */
  static final class a_2 extends ColumnInfo {
    long f;
    long g;
    long h;
    long i;
    long e;

    a_2(OsSchemaInfo dbSchemaInfo) {
      super(4);
      OsObjectSchemaInfo objectSchemaInfo = dbSchemaInfo.b("TrailRating");
      this.f = a("trailId", "trailId", objectSchemaInfo);
      this.g = a("score", "score", objectSchemaInfo);
      this.h = a("rawDifficulty", "rawDifficulty", objectSchemaInfo);
      this.i = a("rawStatus", "rawStatus", objectSchemaInfo);
      this.e = objectSchemaInfo.c();
    }

    /**
     * Copies all five keys, e included; both arguments must be a_2 or the casts throw
     * ClassCastException.
     */
    @Override
    protected final void b(ColumnInfo rawSrc, ColumnInfo rawDst) {
      final a_2 src = (a_2) rawSrc;
      final a_2 dst = (a_2) rawDst;
      dst.f = src.f;
      dst.g = src.g;
      dst.h = src.h;
      dst.i = src.i;
      dst.e = src.e;
    }
  }

  private a_2 f;
  private ProxyState<TrailScore> g;

  /**
   * g.k() is called at once, so g must already be set by Z2 before this body runs.
   */
  e2_2() {
    g.k();
  }

  @Override
  public void Z2() {
    if (this.g != null) {
      return;
    }

    final BaseRealm.RealmObjectContext context = BaseRealm.j.get();
    this.f = (a_2) context.c();
    this.g = new ProxyState<TrailScore>(this);
    g.m(context.e());
    g.n(context.f());
    g.j(context.b());
    g.l(context.d());
  }

  @Override
  @SuppressWarnings("cast")
  public int b0() {
    g.e().b();
    // The trailId cell is read through the row and cast to int, the type the builders write it
    // from.
    return (int) g.f().g(f.f);
  }

  @Override
  public void A0(int value) {
    // The primary key can only be set while the object is under construction
    if (!g.g()) {
      g.e().b();
      throw new RealmException("Primary key field 'trailId' cannot be changed after object was created.");
    }
  }

  @Override
  @SuppressWarnings("cast")
  public int Q() {
    g.e().b();
    return (int) g.f().g(f.g);
  }

  @Override
  public void y(int value) {
    // With g.g() true the write goes through the row's table with the row index and is skipped
    // when g.c() is false; otherwise it goes to the row directly. An int score has no null case to
    // handle.
    if (g.g()) {
      if (!g.c()) {
        return;
      }
      final Row $row = g.f();
      $row.d().L(f.g, $row.getIndex(), value, true);
    } else {
      g.e().b();
      g.f().j(f.g, value);
    }
  }

  @Override
  @SuppressWarnings({"cast", "NullableProblems"})
  public String s0() {
    g.e().b();
    return g.f().w(f.h);
  }

  @Override
  public void y0(String value) {
    // rawDifficulty is optional, so null is stored as an empty cell (M on the table path, r on the
    // row path) instead of being refused.
    if (g.g()) {
      if (!g.c()) {
        return;
      }
      final Row $row = g.f();
      if (value == null) {
        $row.d().M(f.h, $row.getIndex(), true);
      } else {
        $row.d().N(f.h, $row.getIndex(), value, true);
      }
    } else {
      g.e().b();
      if (value == null) {
        g.f().r(f.h);
      } else {
        g.f().a(f.h, value);
      }
    }
  }

  @Override
  @SuppressWarnings("cast")
  public String h() {
    g.e().b();
    return g.f().w(f.i);
  }

  @Override
  public void f(String value) {
    // rawStatus is required: null gets IllegalArgumentException on both paths, though on the first
    // one only after g.c() has passed.
    if (g.g()) {
      if (!g.c()) {
        return;
      }
      final Row $row = g.f();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'rawStatus' to null.");
      }
      $row.d().N(f.i, $row.getIndex(), value, true);
    } else {
      g.e().b();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'rawStatus' to null.");
      }
      g.f().a(f.i, value);
    }
  }

  @Override
  public ProxyState<?> D4() {
    return g;
  }

  /**
   * Writes all four fields, trailId included, into one new row, wraps it with N5 and caches it.
   * There is no primary-key lookup here; I5 makes the choice between insert and update.
   */
  public static TrailScore H5(Realm realm, a_2 columnInfo, TrailScore newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
    RealmObjectProxy cachedRealmObject = cache.get(newObject);
    if (cachedRealmObject != null) {
      return (TrailScore) cachedRealmObject;
    }

    Table table = realm.D0(TrailScore.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.e, flags);

    // Add all non-"object reference" fields
    builder.U(columnInfo.f, newObject.b0());
    builder.U(columnInfo.g, newObject.Q());
    builder.j0(columnInfo.h, newObject.s0());
    builder.j0(columnInfo.i, newObject.h());

    //noinspection ConstantConditions
    e2_2 realmObjectCopy = N5(realm, builder.t0());
    cache.put(newObject, realmObjectCopy);

    return realmObjectCopy;
  }

  /**
   * Throws when the object's realm has a b different from this realm's b, and returns the object
   * unchanged when its realm has the same path; everything else is copied.
   */
  public static TrailScore I5(Realm realm, a_2 columnInfo, TrailScore object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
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
      return (TrailScore) cachedRealmObject;
    } else {
      e2_2 realmObject = null;
      boolean canUpdate = update;
      // With update set, the row whose trailId equals object's is searched for; -1 means none
      // exists, so the call falls back to inserting through H5. Example: trailId 7 found at row 3
      // gives a proxy on row 3 that O5 overwrites; trailId 7 missing gives a new row.
      if (canUpdate) {
        Table table = realm.D0(TrailScore.class);
        long pkColumnIndex = columnInfo.f;
        long rowIndex = table.h(pkColumnIndex, object.b0());
        if (rowIndex == -1L) {
          canUpdate = false;
        } else {
          // The proxy is built while the context holds the found row, and the finally block calls
          // context.a() even if construction throws. It is cached before O5 runs, so the mapping
          // for object already exists.
          try {
            context.g(realm, table.u(rowIndex), columnInfo, false, Collections.<String> emptyList());
            realmObject = new e2_2();
            cache.put(object, realmObject);
          } finally {
            context.a();
          }
        }
      }

      return canUpdate ? O5(realm, columnInfo, realmObject, object, cache, flags) : H5(realm, columnInfo, object, update, cache, flags);
    }
  }

  /**
   * Returns null past maxDepth or for a null object. TrailScore has no links, so depth only
   * decides that cutoff and whether a cached copy made at the same or a shallower depth is
   * returned as is.
   */
  public static TrailScore K5(TrailScore realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
    if (currentDepth > maxDepth || realmObject == null) {
      return null;
    }
    final RealmObjectProxy.CacheData cachedObject = cache.get(realmObject);
    final TrailScore unmanagedObject;
    if (cachedObject == null) {
      unmanagedObject = new TrailScore();
      cache.put(realmObject, new RealmObjectProxy.CacheData<>(currentDepth, unmanagedObject));
    } else {
      if (currentDepth >= cachedObject.a) {
        return (TrailScore) cachedObject.b;
      }
      unmanagedObject = (TrailScore) cachedObject.b;
      cachedObject.a = currentDepth;
    }

    // Object fields.
    unmanagedObject.A0((int)realmObject.b0());
    unmanagedObject.y((int)realmObject.Q());
    unmanagedObject.y0(realmObject.s0());
    unmanagedObject.f(realmObject.h());
    return unmanagedObject;
  }

  /**
   * Overwrites every column of the found row with newObject's values through u0() and returns
   * realmObject, the proxy already bound to that row; the trailId write repeats the value the row
   * was found by.
   */
  static TrailScore O5(Realm realm, a_2 columnInfo, TrailScore realmObject, TrailScore newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
    Table table = realm.D0(TrailScore.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.e, flags);

    // Add all non-"object reference" fields
    builder.U(columnInfo.f, newObject.b0());
    builder.U(columnInfo.g, newObject.Q());
    builder.j0(columnInfo.h, newObject.s0());
    builder.j0(columnInfo.i, newObject.h());
    builder.u0();
    return realmObject;
  }

  public static a_2 J5(OsSchemaInfo osSchemaInfo) {
    return new a_2(osSchemaInfo);
  }

  public static OsObjectSchemaInfo M5() {
    return h;
  }

  private static OsObjectSchemaInfo L5() {
    // trailId gets all three flags true, score and rawStatus only the last, and rawDifficulty
    // none; that last flag matches which string setter refuses null.
    OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("TrailRating", 4, 0);
    builder.b("trailId", RealmFieldType.INTEGER, true, true, true);
    builder.b("score", RealmFieldType.INTEGER, false, false, true);
    builder.b("rawDifficulty", RealmFieldType.STRING, false, false, false);
    builder.b("rawStatus", RealmFieldType.STRING, false, false, true);
    return builder.d();
  }

  private static e2_2 N5(BaseRealm realm, Row row) {
    final BaseRealm.RealmObjectContext objectContext = BaseRealm.j.get();
    // The context holds this realm, the new row and the TrailScore column info while the proxy is
    // constructed, and a() is called on it right after.
    objectContext.g(realm, row, realm.U().f(TrailScore.class), false, Collections.<String>emptyList());
    e2_2 proxy = new e2_2();
    objectContext.a();
    return proxy;
  }

  @Override
  public String toString() {
    if (!RealmObject.x5(this)) {
      return "Invalid object";
    }
    StringBuilder stringBuilder = new StringBuilder("TrailRating = proxy[");
    {
      stringBuilder.append("{trailId:");
      stringBuilder.append(b0());
      stringBuilder.append("}");
    }
    stringBuilder.append(",");
    {
      stringBuilder.append("{score:");
      stringBuilder.append(Q());
      stringBuilder.append("}");
    }
    stringBuilder.append(",");
    {
      stringBuilder.append("{rawDifficulty:");
      // A null rawDifficulty is printed as "null"; rawStatus needs no such guard since its setters
      // refuse null.
      stringBuilder.append(s0() != null ? s0() : "null");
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
    String realmName = g.e().getPath();
    String tableName = g.f().d().r();
    long rowIndex = g.f().getIndex();

    int result = 17;
    result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
    result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
    // With both names null and row 5 the result is 31*(31*(31*17)) + 5 = 506452. A row index of -1
    // folds to 0, since its two 32-bit halves are equal.
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }

  @Override
  public boolean equals(Object o) {
    // Equal only for the same class, realm path, table name and row index, matching the inputs of
    // hashCode.
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
      e2_2 aTrailRating = (e2_2)o;
      String path = g.e().getPath();
      String otherPath = aTrailRating.g.e().getPath();
      if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
      String tableName = g.f().d().r();
      String otherTableName = aTrailRating.g.f().d().r();
      if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;
      if (g.f().getIndex() != aTrailRating.g.f().getIndex()) return false;

    return true;
  }

}
