/*
 * Maps the Java model UserProfile2 onto the schema class "Campground" by subclassing it and
 * sending each overridden getter and setter to a column of one row through proxyState, where
 * property names differ from column names (getCity uses "landManager", getEmail uses "city", and
 * so on). CampgroundColumnInfo turns each column name into an index once per schema, and Z2 takes
 * that column info and a fresh ProxyState from the context returned by BaseRealm.j.get(), so Z2
 * must have run before any accessor. The static methods move data in and out: copyOrUpdate sends
 * an object either to updateExisting, when update is true and table.h returns something other than
 * Table.NO_MATCH for its id, or to copy, while createDetachedCopy builds a plain UserProfile2 down
 * to a chosen depth. All of them share a cache map keyed by source object, so an object met twice
 * in a graph is converted once. equals and hashCode compare realm path, table name and row index,
 * not field values.
 */
package io.realm;

import app.model.Badge;
import app.model.PackageRef;
import app.model.Tag;
import app.model.TrailPackage;
import app.model.UserProfile2;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Extends UserProfile2 so a managed row can be passed wherever the model type is expected; each
 * overridden accessor reads or writes a column through proxyState instead of using the superclass.
 */
public class CampgroundRealmProxy extends UserProfile2
    implements RealmObjectProxy {

  /**
   * Holds one column index per schema column plus maxColumnIndex; the index field names follow the
   * column names, not the proxy's accessor names, so nameIndex serves getFirstName and cityIndex
   * serves getEmail.
   */
  static final class CampgroundColumnInfo extends ColumnInfo {
    long idIndex;
    long xIndex;
    long yIndex;
    long nameIndex;
    long descIndex;
    long landManagerIndex;
    long address1Index;
    long address2Index;
    long address3Index;
    long address4Index;
    long cityIndex;
    long stateIndex;
    long phoneIndex;
    long emailIndex;
    long directionsIndex;
    long feeDescriptionIndex;
    long stayDescriptionIndex;
    long isAdaAccessibleIndex;
    long externalUrlIndex;
    long reservationUrlIndex;
    long photoUrlIndex;
    long featuresIndex;
    long activitiesIndex;
    long campsitesIndex;
    long packagesIndex;
    long maxColumnIndex;

    @SuppressWarnings("unused")
    CampgroundColumnInfo(OsSchemaInfo schemaInfo) {
      // 25 matches the number of addColumnDetails calls below (3 integer, 18 string and 4 list
      // columns) and the column count given to the builder in createExpectedObjectSchemaInfo.
      super(25);
      // The name looked up here must equal the one passed to OsObjectSchemaInfo.Builder in
      // createExpectedObjectSchemaInfo, or the columns below are resolved against another class.
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.b("Campground");
      // Each call passes the same name as Java field and column name; the returned index is what
      // every accessor and builder call in this class later uses for that column.
      this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
      this.xIndex = addColumnDetails("x", "x", objectSchemaInfo);
      this.yIndex = addColumnDetails("y", "y", objectSchemaInfo);
      this.nameIndex = addColumnDetails("name", "name", objectSchemaInfo);
      this.descIndex = addColumnDetails("desc", "desc", objectSchemaInfo);
      this.landManagerIndex = addColumnDetails("landManager", "landManager", objectSchemaInfo);
      this.address1Index = addColumnDetails("address1", "address1", objectSchemaInfo);
      this.address2Index = addColumnDetails("address2", "address2", objectSchemaInfo);
      this.address3Index = addColumnDetails("address3", "address3", objectSchemaInfo);
      this.address4Index = addColumnDetails("address4", "address4", objectSchemaInfo);
      this.cityIndex = addColumnDetails("city", "city", objectSchemaInfo);
      this.stateIndex = addColumnDetails("state", "state", objectSchemaInfo);
      this.phoneIndex = addColumnDetails("phone", "phone", objectSchemaInfo);
      this.emailIndex = addColumnDetails("email", "email", objectSchemaInfo);
      this.directionsIndex = addColumnDetails("directions", "directions", objectSchemaInfo);
      this.feeDescriptionIndex = addColumnDetails("feeDescription", "feeDescription", objectSchemaInfo);
      this.stayDescriptionIndex = addColumnDetails("stayDescription", "stayDescription", objectSchemaInfo);
      this.isAdaAccessibleIndex = addColumnDetails("isAdaAccessible", "isAdaAccessible", objectSchemaInfo);
      this.externalUrlIndex = addColumnDetails("externalUrl", "externalUrl", objectSchemaInfo);
      this.reservationUrlIndex = addColumnDetails("reservationUrl", "reservationUrl", objectSchemaInfo);
      this.photoUrlIndex = addColumnDetails("photoUrl", "photoUrl", objectSchemaInfo);
      this.featuresIndex = addColumnDetails("features", "features", objectSchemaInfo);
      this.activitiesIndex = addColumnDetails("activities", "activities", objectSchemaInfo);
      this.campsitesIndex = addColumnDetails("campsites", "campsites", objectSchemaInfo);
      this.packagesIndex = addColumnDetails("packages", "packages", objectSchemaInfo);
      // Stored after all columns are added and passed as the second argument of each
      // OsObjectBuilder created in copy and updateExisting.
      this.maxColumnIndex = objectSchemaInfo.c();
    }

    @Override
    protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
      // Both casts throw ClassCastException if either argument is column info of another class.
      final CampgroundColumnInfo src = (CampgroundColumnInfo) rawSrc;
      final CampgroundColumnInfo dst = (CampgroundColumnInfo) rawDst;
      dst.idIndex = src.idIndex;
      dst.xIndex = src.xIndex;
      dst.yIndex = src.yIndex;
      dst.nameIndex = src.nameIndex;
      dst.descIndex = src.descIndex;
      dst.landManagerIndex = src.landManagerIndex;
      dst.address1Index = src.address1Index;
      dst.address2Index = src.address2Index;
      dst.address3Index = src.address3Index;
      dst.address4Index = src.address4Index;
      dst.cityIndex = src.cityIndex;
      dst.stateIndex = src.stateIndex;
      dst.phoneIndex = src.phoneIndex;
      dst.emailIndex = src.emailIndex;
      dst.directionsIndex = src.directionsIndex;
      dst.feeDescriptionIndex = src.feeDescriptionIndex;
      dst.stayDescriptionIndex = src.stayDescriptionIndex;
      dst.isAdaAccessibleIndex = src.isAdaAccessibleIndex;
      dst.externalUrlIndex = src.externalUrlIndex;
      dst.reservationUrlIndex = src.reservationUrlIndex;
      dst.photoUrlIndex = src.photoUrlIndex;
      dst.featuresIndex = src.featuresIndex;
      dst.activitiesIndex = src.activitiesIndex;
      dst.campsitesIndex = src.campsitesIndex;
      dst.packagesIndex = src.packagesIndex;
      dst.maxColumnIndex = src.maxColumnIndex;
    }
  }

  /**
   * Built once when the class is initialised; getExpectedObjectSchemaInfo returns this same
   * instance on every call.
   */
  private static final OsObjectSchemaInfo schemaInfo = createExpectedObjectSchemaInfo();

  /**
   * Stays null until Z2 runs; every accessor dereferences it, so a call before Z2 throws
   * NullPointerException.
   */
  private CampgroundColumnInfo columnInfo;
  /**
   * Null until Z2 runs; Z2 uses that null as its only-once guard, so a second call leaves the
   * existing state in place.
   */
  private ProxyState<UserProfile2> proxyState;
  /**
   * Cache for getPhotos: filled on the first call and returned unchanged on every later call for
   * this proxy.
   */
  private RealmList<Badge> featuresList;
  /**
   * Cache for getAlbums, filled and reused the same way as featuresList.
   */
  private RealmList<Tag> activitiesList;
  /**
   * Cache for getFriends, filled and reused the same way as featuresList.
   */
  private RealmList<TrailPackage> campsitesList;
  /**
   * Cache for getGroups, filled and reused the same way as featuresList.
   */
  private RealmList<PackageRef> packagesList;

  CampgroundRealmProxy() {
    proxyState.k();
  }

  /**
   * Sets up columnInfo and proxyState from the shared context once; later calls return at the null
   * check without touching either field.
   */
  @Override
  public void Z2() {
    if (this.proxyState != null) {
      return;
    }
    final BaseRealm.RealmObjectContext context = BaseRealm.j.get();
    // The cast fails with ClassCastException if the context holds column info of another class.
    this.columnInfo = (CampgroundColumnInfo) context.c();
    this.proxyState = new ProxyState<UserProfile2>(this);
    // The four values read from the context are copied into the new ProxyState in this order; all
    // accessors rely on them through proxyState.
    proxyState.m(context.e());
    proxyState.n(context.f());
    proxyState.j(context.b());
    proxyState.l(context.d());
  }

  @Override
  public ProxyState<?> D4() {
    return proxyState;
  }

  /**
   * Reads the "id" column, the one createExpectedObjectSchemaInfo marks differently from all
   * others and the one setSortOrder refuses to change.
   */
  @Override
  public int getSortOrder() {
    // Every getter in this class calls proxyState.e().b() before touching the row, including the
    // cached list getters.
    proxyState.e().b();
    // The long read from the row is narrowed to int, keeping only the low 32 bits, so a stored
    // 4294967297 comes back as 1.
    return (int) proxyState.f().g(columnInfo.idIndex);
  }

  /**
   * Never writes the id: when proxyState.g() is true it returns at once, otherwise it throws
   * RealmException, and in both paths value is ignored.
   */
  @Override
  public void setSortOrder(int value) {
    if (proxyState.g()) {
      // Primary Key
      return;
    }
    proxyState.e().b();
    // proxyState.e().b() runs before the exception, so whatever that call throws takes precedence
    // over this message.
    throw new io.realm.exceptions.RealmException("Primary key field 'id' cannot be changed after object was created.");
  }

  /**
   * Reads the "x" column with the same narrowing to int as getSortOrder.
   */
  @Override
  public int getCount() {
    proxyState.e().b();
    return (int) proxyState.f().g(columnInfo.xIndex);
  }

  /**
   * Writes the "x" column; when proxyState.g() is true and proxyState.c() is false the value is
   * dropped silently, when both are true it goes through the row's table with the row index,
   * otherwise through the row itself.
   */
  @Override
  public void setCount(int value) {
    if (proxyState.g()) {
      if (!proxyState.c()) {
        return;
      }
      Row row = proxyState.f();
      // The table write takes the column index, this row's index and the value, with a trailing
      // true.
      row.d().L(columnInfo.xIndex, row.getIndex(), value, true);
    } else {
      proxyState.e().b();
      // This path, unlike the one above, first calls proxyState.e().b().
      proxyState.f().j(columnInfo.xIndex, value);
    }
  }

  /**
   * Reads the "y" column with the same narrowing to int as getSortOrder.
   */
  @Override
  public int getVersion() {
    proxyState.e().b();
    return (int) proxyState.f().g(columnInfo.yIndex);
  }

  /**
   * Same two write paths and silent drop as setCount, applied to the "y" column.
   */
  @Override
  public void setVersion(int value) {
    if (proxyState.g()) {
      if (!proxyState.c()) {
        return;
      }
      Row row = proxyState.f();
      row.d().L(columnInfo.yIndex, row.getIndex(), value, true);
    } else {
      proxyState.e().b();
      proxyState.f().j(columnInfo.yIndex, value);
    }
  }

  /**
   * Reads the "name" column; the string accessors from here on are each bound to a column whose
   * name differs from the accessor name, and each setter's error message names the column.
   */
  @Override
  public String getFirstName() {
    proxyState.e().b();
    return proxyState.f().w(columnInfo.nameIndex);
  }

  /**
   * Writes "name"; null is rejected with IllegalArgumentException in both paths, but when
   * proxyState.g() is true and proxyState.c() is false the method returns before the null check,
   * so a null is then ignored without error.
   */
  @Override
  public void setFirstName(String value) {
    if (proxyState.g()) {
      if (!proxyState.c()) {
        return;
      }
      Row row = proxyState.f();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'name' to null.");
      }
      row.d().N(columnInfo.nameIndex, row.getIndex(), value, true);
    } else {
      proxyState.e().b();
      // Here proxyState.e().b() runs before the null check, so its failure would surface before
      // the IllegalArgumentException.
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'name' to null.");
      }
      proxyState.f().a(columnInfo.nameIndex,  value);
    }
  }

  /**
   * Reads the "desc" column.
   */
  @Override
  public String getLastName() {
    proxyState.e().b();
    return proxyState.f().w(columnInfo.descIndex);
  }

  /**
   * Writes "desc" with the same null rule and write paths as setFirstName.
   */
  @Override
  public void setLastName(String value) {
    if (proxyState.g()) {
      if (!proxyState.c()) {
        return;
      }
      Row row = proxyState.f();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'desc' to null.");
      }
      row.d().N(columnInfo.descIndex, row.getIndex(), value, true);
    } else {
      proxyState.e().b();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'desc' to null.");
      }
      proxyState.f().a(columnInfo.descIndex,  value);
    }
  }

  /**
   * Reads the "landManager" column, not the "city" column, which belongs to getEmail.
   */
  @Override
  public String getCity() {
    proxyState.e().b();
    return proxyState.f().w(columnInfo.landManagerIndex);
  }

  /**
   * Writes "landManager" with the same null rule and write paths as setFirstName.
   */
  @Override
  public void setCity(String value) {
    if (proxyState.g()) {
      if (!proxyState.c()) {
        return;
      }
      Row row = proxyState.f();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'landManager' to null.");
      }
      row.d().N(columnInfo.landManagerIndex, row.getIndex(), value, true);
    } else {
      proxyState.e().b();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'landManager' to null.");
      }
      proxyState.f().a(columnInfo.landManagerIndex,  value);
    }
  }

  /**
   * Reads the "address1" column.
   */
  @Override
  public String getStreet() {
    proxyState.e().b();
    return proxyState.f().w(columnInfo.address1Index);
  }

  /**
   * Writes "address1" with the same null rule and write paths as setFirstName.
   */
  @Override
  public void setStreet(String value) {
    if (proxyState.g()) {
      if (!proxyState.c()) {
        return;
      }
      Row row = proxyState.f();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'address1' to null.");
      }
      row.d().N(columnInfo.address1Index, row.getIndex(), value, true);
    } else {
      proxyState.e().b();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'address1' to null.");
      }
      proxyState.f().a(columnInfo.address1Index,  value);
    }
  }

  /**
   * Reads the "address2" column.
   */
  @Override
  public String getZipCode() {
    proxyState.e().b();
    return proxyState.f().w(columnInfo.address2Index);
  }

  /**
   * Writes "address2" with the same null rule and write paths as setFirstName.
   */
  @Override
  public void setZipCode(String value) {
    if (proxyState.g()) {
      if (!proxyState.c()) {
        return;
      }
      Row row = proxyState.f();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'address2' to null.");
      }
      row.d().N(columnInfo.address2Index, row.getIndex(), value, true);
    } else {
      proxyState.e().b();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'address2' to null.");
      }
      proxyState.f().a(columnInfo.address2Index,  value);
    }
  }

  /**
   * Reads the "address3" column.
   */
  @Override
  public String getCountry() {
    proxyState.e().b();
    return proxyState.f().w(columnInfo.address3Index);
  }

  /**
   * Writes "address3" with the same null rule and write paths as setFirstName.
   */
  @Override
  public void setCountry(String value) {
    if (proxyState.g()) {
      if (!proxyState.c()) {
        return;
      }
      Row row = proxyState.f();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'address3' to null.");
      }
      row.d().N(columnInfo.address3Index, row.getIndex(), value, true);
    } else {
      proxyState.e().b();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'address3' to null.");
      }
      proxyState.f().a(columnInfo.address3Index,  value);
    }
  }

  /**
   * Reads the "address4" column, not the "phone" column, which belongs to getNickname.
   */
  @Override
  public String getPhone() {
    proxyState.e().b();
    return proxyState.f().w(columnInfo.address4Index);
  }

  /**
   * Writes "address4" with the same null rule and write paths as setFirstName.
   */
  @Override
  public void setPhone(String value) {
    if (proxyState.g()) {
      if (!proxyState.c()) {
        return;
      }
      Row row = proxyState.f();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'address4' to null.");
      }
      row.d().N(columnInfo.address4Index, row.getIndex(), value, true);
    } else {
      proxyState.e().b();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'address4' to null.");
      }
      proxyState.f().a(columnInfo.address4Index,  value);
    }
  }

  /**
   * Reads the "city" column, not the "email" column, which belongs to getBio.
   */
  @Override
  public String getEmail() {
    proxyState.e().b();
    return proxyState.f().w(columnInfo.cityIndex);
  }

  /**
   * Writes "city" with the same null rule and write paths as setFirstName.
   */
  @Override
  public void setEmail(String value) {
    if (proxyState.g()) {
      if (!proxyState.c()) {
        return;
      }
      Row row = proxyState.f();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'city' to null.");
      }
      row.d().N(columnInfo.cityIndex, row.getIndex(), value, true);
    } else {
      proxyState.e().b();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'city' to null.");
      }
      proxyState.f().a(columnInfo.cityIndex,  value);
    }
  }

  /**
   * Reads the "state" column.
   */
  @Override
  public String getWebsite() {
    proxyState.e().b();
    return proxyState.f().w(columnInfo.stateIndex);
  }

  /**
   * Writes "state" with the same null rule and write paths as setFirstName.
   */
  @Override
  public void setWebsite(String value) {
    if (proxyState.g()) {
      if (!proxyState.c()) {
        return;
      }
      Row row = proxyState.f();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'state' to null.");
      }
      row.d().N(columnInfo.stateIndex, row.getIndex(), value, true);
    } else {
      proxyState.e().b();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'state' to null.");
      }
      proxyState.f().a(columnInfo.stateIndex,  value);
    }
  }

  /**
   * Reads the "phone" column.
   */
  @Override
  public String getNickname() {
    proxyState.e().b();
    return proxyState.f().w(columnInfo.phoneIndex);
  }

  /**
   * Writes "phone" with the same null rule and write paths as setFirstName.
   */
  @Override
  public void setNickname(String value) {
    if (proxyState.g()) {
      if (!proxyState.c()) {
        return;
      }
      Row row = proxyState.f();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'phone' to null.");
      }
      row.d().N(columnInfo.phoneIndex, row.getIndex(), value, true);
    } else {
      proxyState.e().b();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'phone' to null.");
      }
      proxyState.f().a(columnInfo.phoneIndex,  value);
    }
  }

  /**
   * Reads the "email" column.
   */
  @Override
  public String getBio() {
    proxyState.e().b();
    return proxyState.f().w(columnInfo.emailIndex);
  }

  /**
   * Writes "email" with the same null rule and write paths as setFirstName.
   */
  @Override
  public void setBio(String value) {
    if (proxyState.g()) {
      if (!proxyState.c()) {
        return;
      }
      Row row = proxyState.f();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'email' to null.");
      }
      row.d().N(columnInfo.emailIndex, row.getIndex(), value, true);
    } else {
      proxyState.e().b();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'email' to null.");
      }
      proxyState.f().a(columnInfo.emailIndex,  value);
    }
  }

  /**
   * Reads the "directions" column.
   */
  @Override
  public String getAvatarUrl() {
    proxyState.e().b();
    return proxyState.f().w(columnInfo.directionsIndex);
  }

  /**
   * Writes "directions" with the same null rule and write paths as setFirstName.
   */
  @Override
  public void setAvatarUrl(String value) {
    if (proxyState.g()) {
      if (!proxyState.c()) {
        return;
      }
      Row row = proxyState.f();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'directions' to null.");
      }
      row.d().N(columnInfo.directionsIndex, row.getIndex(), value, true);
    } else {
      proxyState.e().b();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'directions' to null.");
      }
      proxyState.f().a(columnInfo.directionsIndex,  value);
    }
  }

  /**
   * Reads the "feeDescription" column.
   */
  @Override
  public String getToken() {
    proxyState.e().b();
    return proxyState.f().w(columnInfo.feeDescriptionIndex);
  }

  /**
   * Writes "feeDescription" with the same null rule and write paths as setFirstName.
   */
  @Override
  public void setToken(String value) {
    if (proxyState.g()) {
      if (!proxyState.c()) {
        return;
      }
      Row row = proxyState.f();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'feeDescription' to null.");
      }
      row.d().N(columnInfo.feeDescriptionIndex, row.getIndex(), value, true);
    } else {
      proxyState.e().b();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'feeDescription' to null.");
      }
      proxyState.f().a(columnInfo.feeDescriptionIndex,  value);
    }
  }

  /**
   * Reads the "stayDescription" column.
   */
  @Override
  public String getLocale() {
    proxyState.e().b();
    return proxyState.f().w(columnInfo.stayDescriptionIndex);
  }

  /**
   * Writes "stayDescription" with the same null rule and write paths as setFirstName.
   */
  @Override
  public void setLocale(String value) {
    if (proxyState.g()) {
      if (!proxyState.c()) {
        return;
      }
      Row row = proxyState.f();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'stayDescription' to null.");
      }
      row.d().N(columnInfo.stayDescriptionIndex, row.getIndex(), value, true);
    } else {
      proxyState.e().b();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'stayDescription' to null.");
      }
      proxyState.f().a(columnInfo.stayDescriptionIndex,  value);
    }
  }

  /**
   * Reads the "isAdaAccessible" column, which the schema declares as STRING, so the value is
   * returned as text.
   */
  @Override
  public String getTimezone() {
    proxyState.e().b();
    return proxyState.f().w(columnInfo.isAdaAccessibleIndex);
  }

  /**
   * Writes "isAdaAccessible" as a string with the same null rule and write paths as setFirstName.
   */
  @Override
  public void setTimezone(String value) {
    if (proxyState.g()) {
      if (!proxyState.c()) {
        return;
      }
      Row row = proxyState.f();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'isAdaAccessible' to null.");
      }
      row.d().N(columnInfo.isAdaAccessibleIndex, row.getIndex(), value, true);
    } else {
      proxyState.e().b();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'isAdaAccessible' to null.");
      }
      proxyState.f().a(columnInfo.isAdaAccessibleIndex,  value);
    }
  }

  /**
   * Reads the "externalUrl" column.
   */
  @Override
  public String getSalt() {
    proxyState.e().b();
    return proxyState.f().w(columnInfo.externalUrlIndex);
  }

  /**
   * Writes "externalUrl" with the same null rule and write paths as setFirstName.
   */
  @Override
  public void setSalt(String value) {
    if (proxyState.g()) {
      if (!proxyState.c()) {
        return;
      }
      Row row = proxyState.f();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'externalUrl' to null.");
      }
      row.d().N(columnInfo.externalUrlIndex, row.getIndex(), value, true);
    } else {
      proxyState.e().b();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'externalUrl' to null.");
      }
      proxyState.f().a(columnInfo.externalUrlIndex,  value);
    }
  }

  /**
   * Reads the "reservationUrl" column.
   */
  @Override
  public String getPasswordHash() {
    proxyState.e().b();
    return proxyState.f().w(columnInfo.reservationUrlIndex);
  }

  /**
   * Writes "reservationUrl" with the same null rule and write paths as setFirstName.
   */
  @Override
  public void setPasswordHash(String value) {
    if (proxyState.g()) {
      if (!proxyState.c()) {
        return;
      }
      Row row = proxyState.f();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'reservationUrl' to null.");
      }
      row.d().N(columnInfo.reservationUrlIndex, row.getIndex(), value, true);
    } else {
      proxyState.e().b();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'reservationUrl' to null.");
      }
      proxyState.f().a(columnInfo.reservationUrlIndex,  value);
    }
  }

  /**
   * Reads the "photoUrl" column, the last scalar column in the schema.
   */
  @Override
  public String getRegion() {
    proxyState.e().b();
    return proxyState.f().w(columnInfo.photoUrlIndex);
  }

  /**
   * Writes "photoUrl" with the same null rule and write paths as setFirstName.
   */
  @Override
  public void setRegion(String value) {
    if (proxyState.g()) {
      if (!proxyState.c()) {
        return;
      }
      Row row = proxyState.f();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'photoUrl' to null.");
      }
      row.d().N(columnInfo.photoUrlIndex, row.getIndex(), value, true);
    } else {
      proxyState.e().b();
      if (value == null) {
        throw new IllegalArgumentException("Trying to set non-nullable field 'photoUrl' to null.");
      }
      proxyState.f().a(columnInfo.photoUrlIndex,  value);
    }
  }

  /**
   * Returns a RealmList of Badge over the "features" column, which the schema links to the class
   * name "CampgroundFeature"; the wrapper is built from the row's OsList on the first call and the
   * same instance is returned afterwards.
   */
  @Override
  public RealmList<Badge> getPhotos() {
    proxyState.e().b();
    if (featuresList != null) {
      return featuresList;
    } else {
      OsList osList = proxyState.f().i(columnInfo.featuresIndex);
      featuresList = new RealmList<Badge>(Badge.class, osList, proxyState.e());
      return featuresList;
    }
  }

  /**
   * Replaces the contents of "features"; when proxyState.g() is true it may first return early or
   * swap in a list of converted items, then the column's OsList is either overwritten slot by slot
   * or cleared and refilled.
   */
  @Override
  public void setPhotos(RealmList<Badge> value) {
    if (proxyState.g()) {
      if (!proxyState.c()) {
        return;
      }
      // if the list contains unmanaged RealmObjects, convert them to managed.
      if (proxyState.d().contains("features")) {
        // When the collection from proxyState.d() contains "features", the call ends here and the
        // column keeps its current contents.
        return;
      }
      // Only a list whose G() is false is rebuilt: null items and items for which RealmObject.w5
      // is true are kept, every other item is replaced by realm.w0(item); the caller's list itself
      // is not modified, value is just rebound to the new one.
      if (value != null && !value.G()) {
        // The cast throws ClassCastException when proxyState.e() is some other BaseRealm subtype.
        Realm realm = (Realm) proxyState.e();
        RealmList<Badge> result = new RealmList<Badge>();
        for (Badge item : value) {
          if (item == null || RealmObject.w5(item)) {
            result.add(item);
          } else {
            result.add(realm.w0(item));
          }
        }
        value = result;
      }
    }

    proxyState.e().b();
    OsList osList = proxyState.f().i(columnInfo.featuresIndex);
    // Chooses the path by size: for value size 3 and an OsList of size 3 the three slots are
    // overwritten with H; for size 2 against 3 the list is cleared with z and two rows are
    // appended with h.
    if (value != null && value.size() == osList.J()) {
      // For lists of equal lengths, we need to set each element directly as clearing the receiver list can be wrong.
      // Indices in the osList and input list can be different if the same RealmObject is inserted at multiple indices.
      int objects = value.size();
      for (int i = 0; i < objects; i++) {
        Badge linkedObject = value.get(i);
        // Each element goes through proxyState.b before its row index is read on the next line.
        proxyState.b(linkedObject);
        // The element is cast to RealmObjectProxy, so an element that is not a proxy throws
        // ClassCastException; slot i receives that element's row index.
        osList.H(i, ((RealmObjectProxy) linkedObject).D4().f().getIndex());
      }
    } else {
      // The clear runs before the null check, so passing null leaves "features" empty rather than
      // unchanged.
      osList.z();
      if (value == null) {
        return;
      }
      int objects = value.size();
      for (int i = 0; i < objects; i++) {
        Badge linkedObject = value.get(i);
        proxyState.b(linkedObject);
        osList.h(((RealmObjectProxy) linkedObject).D4().f().getIndex());
      }
    }
  }

  /**
   * Returns a RealmList of Tag over the "activities" column, linked in the schema to
   * "CampgroundActivity", created on the first call and cached in activitiesList.
   */
  @Override
  public RealmList<Tag> getAlbums() {
    proxyState.e().b();
    if (activitiesList != null) {
      return activitiesList;
    } else {
      OsList osList = proxyState.f().i(columnInfo.activitiesIndex);
      activitiesList = new RealmList<Tag>(Tag.class, osList, proxyState.e());
      return activitiesList;
    }
  }

  /**
   * Same steps as setPhotos, applied to the "activities" column and Tag items.
   */
  @Override
  public void setAlbums(RealmList<Tag> value) {
    if (proxyState.g()) {
      if (!proxyState.c()) {
        return;
      }
      // if the list contains unmanaged RealmObjects, convert them to managed.
      if (proxyState.d().contains("activities")) {
        // Returns without writing when proxyState.d() contains "activities".
        return;
      }
      // Items are kept or replaced by realm.w0(item) by the same rule as in setPhotos.
      if (value != null && !value.G()) {
        Realm realm = (Realm) proxyState.e();
        RealmList<Tag> result = new RealmList<Tag>();
        for (Tag item : value) {
          if (item == null || RealmObject.w5(item)) {
            result.add(item);
          } else {
            result.add(realm.w0(item));
          }
        }
        value = result;
      }
    }

    proxyState.e().b();
    OsList osList = proxyState.f().i(columnInfo.activitiesIndex);
    // Equal sizes overwrite each slot with H; otherwise the list is cleared and refilled, and a
    // null value leaves it empty.
    if (value != null && value.size() == osList.J()) {
      // For lists of equal lengths, we need to set each element directly as clearing the receiver list can be wrong.
      // Indices in the osList and input list can be different if the same RealmObject is inserted at multiple indices.
      int objects = value.size();
      for (int i = 0; i < objects; i++) {
        Tag linkedObject = value.get(i);
        proxyState.b(linkedObject);
        // Each element must be a RealmObjectProxy or the cast throws ClassCastException.
        osList.H(i, ((RealmObjectProxy) linkedObject).D4().f().getIndex());
      }
    } else {
      osList.z();
      if (value == null) {
        return;
      }
      int objects = value.size();
      for (int i = 0; i < objects; i++) {
        Tag linkedObject = value.get(i);
        proxyState.b(linkedObject);
        osList.h(((RealmObjectProxy) linkedObject).D4().f().getIndex());
      }
    }
  }

  /**
   * Returns a RealmList of TrailPackage over the "campsites" column, linked in the schema to
   * "Campsite", created on the first call and cached in campsitesList.
   */
  @Override
  public RealmList<TrailPackage> getFriends() {
    proxyState.e().b();
    if (campsitesList != null) {
      return campsitesList;
    } else {
      OsList osList = proxyState.f().i(columnInfo.campsitesIndex);
      campsitesList = new RealmList<TrailPackage>(TrailPackage.class, osList, proxyState.e());
      return campsitesList;
    }
  }

  /**
   * Same steps as setPhotos, applied to the "campsites" column and TrailPackage items.
   */
  @Override
  public void setFriends(RealmList<TrailPackage> value) {
    if (proxyState.g()) {
      if (!proxyState.c()) {
        return;
      }
      // if the list contains unmanaged RealmObjects, convert them to managed.
      if (proxyState.d().contains("campsites")) {
        // Returns without writing when proxyState.d() contains "campsites".
        return;
      }
      if (value != null && !value.G()) {
        Realm realm = (Realm) proxyState.e();
        RealmList<TrailPackage> result = new RealmList<TrailPackage>();
        for (TrailPackage item : value) {
          if (item == null || RealmObject.w5(item)) {
            result.add(item);
          } else {
            result.add(realm.w0(item));
          }
        }
        value = result;
      }
    }

    proxyState.e().b();
    OsList osList = proxyState.f().i(columnInfo.campsitesIndex);
    // Equal sizes overwrite each slot with H; otherwise the list is cleared and refilled, and a
    // null value leaves it empty.
    if (value != null && value.size() == osList.J()) {
      // For lists of equal lengths, we need to set each element directly as clearing the receiver list can be wrong.
      // Indices in the osList and input list can be different if the same RealmObject is inserted at multiple indices.
      int objects = value.size();
      for (int i = 0; i < objects; i++) {
        TrailPackage linkedObject = value.get(i);
        proxyState.b(linkedObject);
        osList.H(i, ((RealmObjectProxy) linkedObject).D4().f().getIndex());
      }
    } else {
      osList.z();
      if (value == null) {
        return;
      }
      int objects = value.size();
      for (int i = 0; i < objects; i++) {
        TrailPackage linkedObject = value.get(i);
        proxyState.b(linkedObject);
        osList.h(((RealmObjectProxy) linkedObject).D4().f().getIndex());
      }
    }
  }

  /**
   * Returns a RealmList of PackageRef over the "packages" column, linked in the schema to
   * "PackageRef", created on the first call and cached in packagesList.
   */
  @Override
  public RealmList<PackageRef> getGroups() {
    proxyState.e().b();
    if (packagesList != null) {
      return packagesList;
    } else {
      OsList osList = proxyState.f().i(columnInfo.packagesIndex);
      packagesList = new RealmList<PackageRef>(PackageRef.class, osList, proxyState.e());
      return packagesList;
    }
  }

  /**
   * Same steps as setPhotos, applied to the "packages" column and PackageRef items.
   */
  @Override
  public void setGroups(RealmList<PackageRef> value) {
    if (proxyState.g()) {
      if (!proxyState.c()) {
        return;
      }
      // if the list contains unmanaged RealmObjects, convert them to managed.
      if (proxyState.d().contains("packages")) {
        // Returns without writing when proxyState.d() contains "packages".
        return;
      }
      if (value != null && !value.G()) {
        Realm realm = (Realm) proxyState.e();
        RealmList<PackageRef> result = new RealmList<PackageRef>();
        for (PackageRef item : value) {
          if (item == null || RealmObject.w5(item)) {
            result.add(item);
          } else {
            result.add(realm.w0(item));
          }
        }
        value = result;
      }
    }

    proxyState.e().b();
    OsList osList = proxyState.f().i(columnInfo.packagesIndex);
    // Equal sizes overwrite each slot with H; otherwise the list is cleared and refilled, and a
    // null value leaves it empty.
    if (value != null && value.size() == osList.J()) {
      // For lists of equal lengths, we need to set each element directly as clearing the receiver list can be wrong.
      // Indices in the osList and input list can be different if the same RealmObject is inserted at multiple indices.
      int objects = value.size();
      for (int i = 0; i < objects; i++) {
        PackageRef linkedObject = value.get(i);
        proxyState.b(linkedObject);
        osList.H(i, ((RealmObjectProxy) linkedObject).D4().f().getIndex());
      }
    } else {
      osList.z();
      if (value == null) {
        return;
      }
      int objects = value.size();
      for (int i = 0; i < objects; i++) {
        PackageRef linkedObject = value.get(i);
        proxyState.b(linkedObject);
        osList.h(((RealmObjectProxy) linkedObject).D4().f().getIndex());
      }
    }
  }

  /**
   * Declares the expected layout of "Campground": 25 columns, matching the 25 addColumnDetails
   * calls in CampgroundColumnInfo, with 0 as the builder's third argument.
   */
  private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
    OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("Campground", 25, 0);
    // "id" is the only column given true as its first flag; it is also the column setSortOrder
    // will not change and the one copyOrUpdate passes to table.h with the object's id.
    builder.b("id", RealmFieldType.INTEGER, true, true, true);
    builder.b("x", RealmFieldType.INTEGER, false, false, true);
    builder.b("y", RealmFieldType.INTEGER, false, false, true);
    // The second flag is true only for id, name, landManager, city and state; all string columns,
    // like the integer ones, get true as the last flag.
    builder.b("name", RealmFieldType.STRING, false, true, true);
    builder.b("desc", RealmFieldType.STRING, false, false, true);
    builder.b("landManager", RealmFieldType.STRING, false, true, true);
    builder.b("address1", RealmFieldType.STRING, false, false, true);
    builder.b("address2", RealmFieldType.STRING, false, false, true);
    builder.b("address3", RealmFieldType.STRING, false, false, true);
    builder.b("address4", RealmFieldType.STRING, false, false, true);
    builder.b("city", RealmFieldType.STRING, false, true, true);
    builder.b("state", RealmFieldType.STRING, false, true, true);
    builder.b("phone", RealmFieldType.STRING, false, false, true);
    builder.b("email", RealmFieldType.STRING, false, false, true);
    builder.b("directions", RealmFieldType.STRING, false, false, true);
    builder.b("feeDescription", RealmFieldType.STRING, false, false, true);
    builder.b("stayDescription", RealmFieldType.STRING, false, false, true);
    builder.b("isAdaAccessible", RealmFieldType.STRING, false, false, true);
    builder.b("externalUrl", RealmFieldType.STRING, false, false, true);
    builder.b("reservationUrl", RealmFieldType.STRING, false, false, true);
    builder.b("photoUrl", RealmFieldType.STRING, false, false, true);
    // The list columns name their target classes by schema name ("CampgroundFeature",
    // "CampgroundActivity", "Campsite", "PackageRef"), while the Java element types are Badge,
    // Tag, TrailPackage and PackageRef.
    builder.a("features", RealmFieldType.LIST, "CampgroundFeature");
    builder.a("activities", RealmFieldType.LIST, "CampgroundActivity");
    builder.a("campsites", RealmFieldType.LIST, "Campsite");
    builder.a("packages", RealmFieldType.LIST, "PackageRef");
    return builder.d();
  }

  /**
   * Returns the instance built once into schemaInfo, so each caller gets the same object.
   */
  public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
    return schemaInfo;
  }

  /**
   * Resolves this class's column indexes against the given schema by building a new
   * CampgroundColumnInfo each call.
   */
  public static CampgroundColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
    return new CampgroundColumnInfo(schemaInfo);
  }

  /**
   * Copies a managed object into a plain UserProfile2, descending into lists until currentDepth
   * reaches maxDepth; cache maps each source object to its copy and the shallowest depth at which
   * it was filled.
   */
  public static UserProfile2 createDetachedCopy(UserProfile2 realmObject, int currentDepth,
      int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
    // Beyond the depth limit or on a null source nothing is copied and null is returned; with
    // maxDepth 2, a call at depth 3 returns null.
    if (currentDepth > maxDepth || realmObject == null) {
      return null;
    }
    RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
    UserProfile2 unmanagedObject;
    // A first visit creates the copy and records it with its depth before any field is copied, so
    // a cycle back to this object finds the cache entry.
    if (cachedObject == null) {
      unmanagedObject = new UserProfile2();
      cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
    } else {
      // A repeat visit at the same or a deeper level returns the existing copy as it is; reached
      // first at depth 3 and later at depth 1, the object is filled again and its recorded depth
      // drops to 1, so its lists are copied further down.
      if (currentDepth >= cachedObject.a) {
        return (UserProfile2) cachedObject.b;
      } else {
        unmanagedObject = (UserProfile2) cachedObject.b;
        cachedObject.a = currentDepth;
      }
    }
    // Scalar columns are copied first, in schema order, through each getter and the matching
    // setter of the plain object.
    unmanagedObject.setSortOrder(realmObject.getSortOrder());
    unmanagedObject.setCount(realmObject.getCount());
    unmanagedObject.setVersion(realmObject.getVersion());
    unmanagedObject.setFirstName(realmObject.getFirstName());
    unmanagedObject.setLastName(realmObject.getLastName());
    unmanagedObject.setCity(realmObject.getCity());
    unmanagedObject.setStreet(realmObject.getStreet());
    unmanagedObject.setZipCode(realmObject.getZipCode());
    unmanagedObject.setCountry(realmObject.getCountry());
    unmanagedObject.setPhone(realmObject.getPhone());
    unmanagedObject.setEmail(realmObject.getEmail());
    unmanagedObject.setWebsite(realmObject.getWebsite());
    unmanagedObject.setNickname(realmObject.getNickname());
    unmanagedObject.setBio(realmObject.getBio());
    unmanagedObject.setAvatarUrl(realmObject.getAvatarUrl());
    unmanagedObject.setToken(realmObject.getToken());
    unmanagedObject.setLocale(realmObject.getLocale());
    unmanagedObject.setTimezone(realmObject.getTimezone());
    unmanagedObject.setSalt(realmObject.getSalt());
    unmanagedObject.setPasswordHash(realmObject.getPasswordHash());
    unmanagedObject.setRegion(realmObject.getRegion());

    // Deep copy of features
    if (currentDepth == maxDepth) {
      // At the depth limit the list is set to null, not to an empty list; with maxDepth 0 every
      // one of the four lists on the result is null.
      unmanagedObject.setPhotos(null);
    } else {
      RealmList<Badge> managedfeatureslist = realmObject.getPhotos();
      RealmList<Badge> unmanagedfeatureslist = new RealmList<Badge>();
      // The empty list is handed to setPhotos before its items are added.
      unmanagedObject.setPhotos(unmanagedfeatureslist);
      // Children are copied one level deeper than this object, using the same cache and maxDepth.
      int nextDepth = currentDepth + 1;
      int size = managedfeatureslist.size();
      for (int i = 0; i < size; i++) {
        Badge item = CampgroundFeatureProxy.createDetachedCopy(managedfeatureslist.get(i), nextDepth, maxDepth, cache);
        unmanagedfeatureslist.add(item);
      }
    }

    // Deep copy of activities
    if (currentDepth == maxDepth) {
      // At the depth limit "activities" is set to null, as with "features".
      unmanagedObject.setAlbums(null);
    } else {
      RealmList<Tag> managedactivitieslist = realmObject.getAlbums();
      RealmList<Tag> unmanagedactivitieslist = new RealmList<Tag>();
      unmanagedObject.setAlbums(unmanagedactivitieslist);
      int nextDepth = currentDepth + 1;
      int size = managedactivitieslist.size();
      for (int i = 0; i < size; i++) {
        // Each Tag is copied by CampgroundActivityProxy with the next depth and the shared cache.
        Tag item = CampgroundActivityProxy.createDetachedCopy(managedactivitieslist.get(i), nextDepth, maxDepth, cache);
        unmanagedactivitieslist.add(item);
      }
    }

    // Deep copy of campsites
    if (currentDepth == maxDepth) {
      // At the depth limit "campsites" is set to null, as with "features".
      unmanagedObject.setFriends(null);
    } else {
      RealmList<TrailPackage> managedcampsiteslist = realmObject.getFriends();
      RealmList<TrailPackage> unmanagedcampsiteslist = new RealmList<TrailPackage>();
      unmanagedObject.setFriends(unmanagedcampsiteslist);
      int nextDepth = currentDepth + 1;
      int size = managedcampsiteslist.size();
      for (int i = 0; i < size; i++) {
        // Each TrailPackage is copied by CampsiteRealmProxy with the next depth and the shared
        // cache.
        TrailPackage item = CampsiteRealmProxy.createDetachedCopy(managedcampsiteslist.get(i), nextDepth, maxDepth, cache);
        unmanagedcampsiteslist.add(item);
      }
    }

    // Deep copy of packages
    if (currentDepth == maxDepth) {
      // At the depth limit "packages" is set to null, as with "features".
      unmanagedObject.setGroups(null);
    } else {
      RealmList<PackageRef> managedpackageslist = realmObject.getGroups();
      RealmList<PackageRef> unmanagedpackageslist = new RealmList<PackageRef>();
      unmanagedObject.setGroups(unmanagedpackageslist);
      int nextDepth = currentDepth + 1;
      int size = managedpackageslist.size();
      for (int i = 0; i < size; i++) {
        // Each PackageRef is copied by PackageRefRealmProxy with the next depth and the shared
        // cache.
        PackageRef item = PackageRefRealmProxy.createDetachedCopy(managedpackageslist.get(i), nextDepth, maxDepth, cache);
        unmanagedpackageslist.add(item);
      }
    }
    return unmanagedObject;
  }

  /**
   * Writes every column of newObject onto the existing row through one OsObjectBuilder and returns
   * realmObject, the proxy copyOrUpdate created for that row, not a new object.
   */
  static UserProfile2 updateExisting(Realm realm, CampgroundColumnInfo columnInfo,
      UserProfile2 realmObject, UserProfile2 newObject, Map<RealmModel, RealmObjectProxy> cache,
      Set<ImportFlag> flags) {
    Table table = realm.D0(UserProfile2.class);
    // maxColumnIndex from the column info sizes the builder; flags are passed through unchanged.
    OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);
    // The id written is newObject's own id, the same value copyOrUpdate used to find this row.
    builder.U(columnInfo.idIndex, newObject.getSortOrder());
    builder.U(columnInfo.xIndex, newObject.getCount());
    builder.U(columnInfo.yIndex, newObject.getVersion());
    builder.j0(columnInfo.nameIndex, newObject.getFirstName());
    builder.j0(columnInfo.descIndex, newObject.getLastName());
    builder.j0(columnInfo.landManagerIndex, newObject.getCity());
    builder.j0(columnInfo.address1Index, newObject.getStreet());
    builder.j0(columnInfo.address2Index, newObject.getZipCode());
    builder.j0(columnInfo.address3Index, newObject.getCountry());
    builder.j0(columnInfo.address4Index, newObject.getPhone());
    builder.j0(columnInfo.cityIndex, newObject.getEmail());
    builder.j0(columnInfo.stateIndex, newObject.getWebsite());
    builder.j0(columnInfo.phoneIndex, newObject.getNickname());
    builder.j0(columnInfo.emailIndex, newObject.getBio());
    builder.j0(columnInfo.directionsIndex, newObject.getAvatarUrl());
    builder.j0(columnInfo.feeDescriptionIndex, newObject.getToken());
    builder.j0(columnInfo.stayDescriptionIndex, newObject.getLocale());
    builder.j0(columnInfo.isAdaAccessibleIndex, newObject.getTimezone());
    builder.j0(columnInfo.externalUrlIndex, newObject.getSalt());
    builder.j0(columnInfo.reservationUrlIndex, newObject.getPasswordHash());
    builder.j0(columnInfo.photoUrlIndex, newObject.getRegion());

    // Each list item is taken from the cache when already converted, otherwise passed to the item
    // class's copyOrUpdate with update fixed to true.
    RealmList<Badge> featuresList = newObject.getPhotos();
    if (featuresList != null) {
      RealmList<Badge> featuresManagedCopy = new RealmList<Badge>();
      for (int i = 0; i < featuresList.size(); i++) {
        Badge featuresItem = featuresList.get(i);
        // The cache lookup is keyed by the source item, so an item occurring twice in the list is
        // converted once and added twice.
        Badge cachefeatures = (Badge) cache.get(featuresItem);
        if (cachefeatures != null) {
          featuresManagedCopy.add(cachefeatures);
        } else {
          featuresManagedCopy.add(CampgroundFeatureProxy.copyOrUpdate(realm, (CampgroundFeatureProxy.CampgroundFeatureColumnInfo) realm.U().f(Badge.class), featuresItem, true, cache, flags));
        }
      }
      builder.f0(columnInfo.featuresIndex, featuresManagedCopy);
    } else {
      // A null list on newObject is written as an empty list, so the update clears "features"
      // instead of leaving it as it was.
      builder.f0(columnInfo.featuresIndex, new RealmList<Badge>());
    }

    RealmList<Tag> activitiesList = newObject.getAlbums();
    if (activitiesList != null) {
      RealmList<Tag> activitiesManagedCopy = new RealmList<Tag>();
      for (int i = 0; i < activitiesList.size(); i++) {
        Tag activitiesItem = activitiesList.get(i);
        Tag cacheactivities = (Tag) cache.get(activitiesItem);
        if (cacheactivities != null) {
          activitiesManagedCopy.add(cacheactivities);
        } else {
          activitiesManagedCopy.add(CampgroundActivityProxy.copyOrUpdate(realm, (CampgroundActivityProxy.CampgroundActivityColumnInfo) realm.U().f(Tag.class), activitiesItem, true, cache, flags));
        }
      }
      builder.f0(columnInfo.activitiesIndex, activitiesManagedCopy);
    } else {
      // A null "activities" list is likewise written as empty.
      builder.f0(columnInfo.activitiesIndex, new RealmList<Tag>());
    }

    RealmList<TrailPackage> campsitesList = newObject.getFriends();
    if (campsitesList != null) {
      RealmList<TrailPackage> campsitesManagedCopy = new RealmList<TrailPackage>();
      for (int i = 0; i < campsitesList.size(); i++) {
        TrailPackage campsitesItem = campsitesList.get(i);
        TrailPackage cachecampsites = (TrailPackage) cache.get(campsitesItem);
        if (cachecampsites != null) {
          campsitesManagedCopy.add(cachecampsites);
        } else {
          campsitesManagedCopy.add(CampsiteRealmProxy.copyOrUpdate(realm, (CampsiteRealmProxy.CampsiteColumnInfo) realm.U().f(TrailPackage.class), campsitesItem, true, cache, flags));
        }
      }
      builder.f0(columnInfo.campsitesIndex, campsitesManagedCopy);
    } else {
      // A null "campsites" list is likewise written as empty.
      builder.f0(columnInfo.campsitesIndex, new RealmList<TrailPackage>());
    }

    RealmList<PackageRef> packagesList = newObject.getGroups();
    if (packagesList != null) {
      RealmList<PackageRef> packagesManagedCopy = new RealmList<PackageRef>();
      for (int i = 0; i < packagesList.size(); i++) {
        PackageRef packagesItem = packagesList.get(i);
        PackageRef cachepackages = (PackageRef) cache.get(packagesItem);
        if (cachepackages != null) {
          packagesManagedCopy.add(cachepackages);
        } else {
          packagesManagedCopy.add(PackageRefRealmProxy.copyOrUpdate(realm, (PackageRefRealmProxy.PackageRefColumnInfo) realm.U().f(PackageRef.class), packagesItem, true, cache, flags));
        }
      }
      builder.f0(columnInfo.packagesIndex, packagesManagedCopy);
    } else {
      // A null "packages" list is likewise written as empty.
      builder.f0(columnInfo.packagesIndex, new RealmList<PackageRef>());
    }

    // All column values are only collected by the builder up to this call.
    builder.u0();
    return realmObject;
  }

  /**
   * Returns a managed object for object: the object itself if it already belongs to this realm
   * file, a cached result if one exists, otherwise an updated existing row or a new copy.
   */
  @SuppressWarnings("cast")
  public static UserProfile2 copyOrUpdate(Realm realm, CampgroundColumnInfo columnInfo,
      UserProfile2 object, boolean update, Map<RealmModel, RealmObjectProxy> cache,
      Set<ImportFlag> flags) {
    if (object instanceof RealmObjectProxy) {
      RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
      if (cachedRealmObject.D4().e() != null) {
        BaseRealm otherRealm = cachedRealmObject.D4().e();
        // A proxy whose realm's b field differs from this realm's is refused with
        // IllegalArgumentException before any path comparison.
        if (otherRealm.b != realm.b) {
          throw new IllegalArgumentException("Objects which belong to Realm instances in other"
              + " threads cannot be copied into this Realm instance.");
        }
        // A proxy from the same realm file is returned as is, without touching the cache or
        // copying.
        if (otherRealm.getPath().equals(realm.getPath())) {
          return object;
        }
      }
    }
    final BaseRealm.RealmObjectContext context = BaseRealm.j.get();
    // The cache is checked before any lookup, so a graph that meets object twice receives the same
    // managed object both times.
    RealmObjectProxy cachedRealmObject = cache.get(object);
    if (cachedRealmObject != null) {
      return (UserProfile2) cachedRealmObject;
    } else {
      UserProfile2 realmObject = null;
      boolean canUpdate = update;
      if (canUpdate) {
        Table table = realm.D0(UserProfile2.class);
        long pkColumnIndex = columnInfo.idIndex;
        // The object's id is looked up in the "id" column; only a result other than Table.NO_MATCH
        // keeps canUpdate true.
        long rowIndex = table.h(pkColumnIndex, object.getSortOrder());
        if (rowIndex == Table.NO_MATCH) {
          canUpdate = false;
        } else {
          try {
            // The context is filled before the proxy is constructed and reset by context.a() in
            // the finally block, even if construction throws.
            context.g(realm, table.u(rowIndex), columnInfo, false, Collections.<String> emptyList());
            realmObject = new CampgroundRealmProxy();
            // The new proxy is cached before updateExisting converts the lists, so list items that
            // lead back to object resolve through the cache.
            cache.put(object, (RealmObjectProxy) realmObject);
          } finally {
            context.a();
          }
        }
      }
      // When the id is not found, copy still receives the caller's update, so with update true the
      // list items are still copied with copyOrUpdate in update mode.
      return canUpdate ? updateExisting(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }
  }

  /**
   * Creates a new row from newObject's values and returns its proxy, or the cached result when
   * newObject was already converted in this pass.
   */
  public static UserProfile2 copy(Realm realm, CampgroundColumnInfo columnInfo,
      UserProfile2 newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache,
      Set<ImportFlag> flags) {
    RealmObjectProxy cachedRealmObject = cache.get(newObject);
    if (cachedRealmObject != null) {
      return (UserProfile2) cachedRealmObject;
    } else {
      Table table = realm.D0(UserProfile2.class);
      // Only scalar columns go into the builder; list columns are filled afterwards through the
      // new proxy.
      OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);
      builder.U(columnInfo.idIndex, newObject.getSortOrder());
      builder.U(columnInfo.xIndex, newObject.getCount());
      builder.U(columnInfo.yIndex, newObject.getVersion());
      builder.j0(columnInfo.nameIndex, newObject.getFirstName());
      builder.j0(columnInfo.descIndex, newObject.getLastName());
      builder.j0(columnInfo.landManagerIndex, newObject.getCity());
      builder.j0(columnInfo.address1Index, newObject.getStreet());
      builder.j0(columnInfo.address2Index, newObject.getZipCode());
      builder.j0(columnInfo.address3Index, newObject.getCountry());
      builder.j0(columnInfo.address4Index, newObject.getPhone());
      builder.j0(columnInfo.cityIndex, newObject.getEmail());
      builder.j0(columnInfo.stateIndex, newObject.getWebsite());
      builder.j0(columnInfo.phoneIndex, newObject.getNickname());
      builder.j0(columnInfo.emailIndex, newObject.getBio());
      builder.j0(columnInfo.directionsIndex, newObject.getAvatarUrl());
      builder.j0(columnInfo.feeDescriptionIndex, newObject.getToken());
      builder.j0(columnInfo.stayDescriptionIndex, newObject.getLocale());
      builder.j0(columnInfo.isAdaAccessibleIndex, newObject.getTimezone());
      builder.j0(columnInfo.externalUrlIndex, newObject.getSalt());
      builder.j0(columnInfo.reservationUrlIndex, newObject.getPasswordHash());
      builder.j0(columnInfo.photoUrlIndex, newObject.getRegion());

      // Create the underlying object and cache it before setting any object/objectlist references
      // This will allow us to break any circular dependencies by using the object cache.
      Row row = builder.t0();
      // The proxy for the new row is built from the shared context by newProxyInstance.
      CampgroundRealmProxy realmObjectCopy = newProxyInstance(realm, row);
      cache.put(newObject, realmObjectCopy);

      RealmList<Badge> featuresList = newObject.getPhotos();
      if (featuresList != null) {
        // The target is the new row's own managed list; it is cleared before items are added.
        RealmList<Badge> featuresManagedCopy = realmObjectCopy.getPhotos();
        featuresManagedCopy.clear();
        for (int i = 0; i < featuresList.size(); i++) {
          Badge featuresItem = featuresList.get(i);
          // Items already converted come from the cache, the rest go to the item class's
          // copyOrUpdate with the caller's update flag.
          Badge cachefeatures = (Badge) cache.get(featuresItem);
          if (cachefeatures != null) {
            featuresManagedCopy.add(cachefeatures);
          } else {
            featuresManagedCopy.add(CampgroundFeatureProxy.copyOrUpdate(realm, (CampgroundFeatureProxy.CampgroundFeatureColumnInfo) realm.U().f(Badge.class), featuresItem, update, cache, flags));
          }
        }
      }

      // A null list on newObject skips this block and leaves "activities" as the builder created
      // it.
      RealmList<Tag> activitiesList = newObject.getAlbums();
      if (activitiesList != null) {
        RealmList<Tag> activitiesManagedCopy = realmObjectCopy.getAlbums();
        activitiesManagedCopy.clear();
        for (int i = 0; i < activitiesList.size(); i++) {
          Tag activitiesItem = activitiesList.get(i);
          Tag cacheactivities = (Tag) cache.get(activitiesItem);
          if (cacheactivities != null) {
            activitiesManagedCopy.add(cacheactivities);
          } else {
            activitiesManagedCopy.add(CampgroundActivityProxy.copyOrUpdate(realm, (CampgroundActivityProxy.CampgroundActivityColumnInfo) realm.U().f(Tag.class), activitiesItem, update, cache, flags));
          }
        }
      }

      // A null list on newObject skips this block and leaves "campsites" as the builder created
      // it.
      RealmList<TrailPackage> campsitesList = newObject.getFriends();
      if (campsitesList != null) {
        RealmList<TrailPackage> campsitesManagedCopy = realmObjectCopy.getFriends();
        campsitesManagedCopy.clear();
        for (int i = 0; i < campsitesList.size(); i++) {
          TrailPackage campsitesItem = campsitesList.get(i);
          TrailPackage cachecampsites = (TrailPackage) cache.get(campsitesItem);
          if (cachecampsites != null) {
            campsitesManagedCopy.add(cachecampsites);
          } else {
            campsitesManagedCopy.add(CampsiteRealmProxy.copyOrUpdate(realm, (CampsiteRealmProxy.CampsiteColumnInfo) realm.U().f(TrailPackage.class), campsitesItem, update, cache, flags));
          }
        }
      }

      // A null list on newObject skips this block and leaves "packages" as the builder created it.
      RealmList<PackageRef> packagesList = newObject.getGroups();
      if (packagesList != null) {
        RealmList<PackageRef> packagesManagedCopy = realmObjectCopy.getGroups();
        packagesManagedCopy.clear();
        for (int i = 0; i < packagesList.size(); i++) {
          PackageRef packagesItem = packagesList.get(i);
          PackageRef cachepackages = (PackageRef) cache.get(packagesItem);
          if (cachepackages != null) {
            packagesManagedCopy.add(cachepackages);
          } else {
            packagesManagedCopy.add(PackageRefRealmProxy.copyOrUpdate(realm, (PackageRefRealmProxy.PackageRefColumnInfo) realm.U().f(PackageRef.class), packagesItem, update, cache, flags));
          }
        }
      }
      return realmObjectCopy;
    }
  }

  private static CampgroundRealmProxy newProxyInstance(BaseRealm realm, Row row) {
    // Ignore default values to avoid creating unexpected objects from RealmModel/RealmList fields
    final BaseRealm.RealmObjectContext context = BaseRealm.j.get();
    // The context is filled with the realm, the row and this class's column info from realm.U()
    // before the constructor runs, and reset by context.a() right after.
    context.g(realm, row, realm.U().f(UserProfile2.class), false, Collections.<String> emptyList());
    CampgroundRealmProxy obj = new CampgroundRealmProxy();
    context.a();
    return obj;
  }

  @Override
  public String toString() {
    // When RealmObject.x5 is false for this object, the fixed text "Invalid object" is returned
    // and no column is read.
    if (!RealmObject.x5(this)) {
      return "Invalid object";
    }
    // Labels use column names, not accessor names, and each list shows only its size, for example
    // {features:RealmList<CampgroundFeature>[2]}.
    return "Campground = proxy[{id:" + getSortOrder() + "},{x:" + getCount() + "},{y:" + getVersion()
        + "},{name:" + getFirstName() + "},{desc:" + getLastName()
        + "},{landManager:" + getCity() + "},{address1:" + getStreet() + "},{address2:" + getZipCode()
        + "},{address3:" + getCountry() + "},{address4:" + getPhone() + "},{city:" + getEmail()
        + "},{state:" + getWebsite() + "},{phone:" + getNickname() + "},{email:" + getBio()
        + "},{directions:" + getAvatarUrl() + "},{feeDescription:" + getToken() + "},{stayDescription:" + getLocale()
        + "},{isAdaAccessible:" + getTimezone() + "},{externalUrl:" + getSalt() + "},{reservationUrl:" + getPasswordHash()
        + "},{photoUrl:" + getRegion() + "},{features:RealmList<CampgroundFeature>[" + getPhotos().size()
        + "]},{activities:RealmList<CampgroundActivity>[" + getAlbums().size() + "]},{campsites:RealmList<Campsite>["
        + getFriends().size() + "]},{packages:RealmList<PackageRef>[" + getGroups().size() + "]}]";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    CampgroundRealmProxy aCampground = (CampgroundRealmProxy)o;

    String path = proxyState.e().getPath();
    String otherPath = aCampground.proxyState.e().getPath();
    // Two null paths count as equal; one null and one non-null path do not.
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

    String tableName = proxyState.f().d().r();
    String otherTableName = aCampground.proxyState.f().d().r();
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

    // Rows with index 5 in two different realm files are still unequal, because the path check
    // above fails first.
    if (proxyState.f().getIndex() != aCampground.proxyState.f().getIndex()) return false;

    return true;
  }

  @Override
  public int hashCode() {
    String realmName = proxyState.e().getPath();
    String tableName = proxyState.f().d().r();
    long rowIndex = proxyState.f().getIndex();

    int result = 17;
    result = 31 * result + (realmName != null ? realmName.hashCode() : 0);
    result = 31 * result + (tableName != null ? tableName.hashCode() : 0);
    // The long row index is folded into an int by xor of its high and low halves; for row 5 the
    // high half is 0, so 5 is added.
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }
}
