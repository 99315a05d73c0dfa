/*
 * Binds the Spot model to rows of the "Area" table in a Realm database. A nested class looks up
 * each field's column index from the schema, and the proxy's overridden accessors read and write
 * the bound row through those indexes instead of through Java fields. Each proxy's ProxyState
 * holds the Realm, the row, whether default values are accepted and which fields are excluded.
 * realm$injectObjectContext fills it from the object context that newProxyInstance and
 * copyOrUpdate set around each constructor call. Static methods copy an object into a Realm,
 * update a row found by its integer id, or build a depth-limited unmanaged copy, sharing a cache
 * so an object reached twice is handled once. equals, hashCode and toString work from the bound
 * row rather than from stored Java values.
 */
package io.realm;

import app.model.PackageRef;
import app.model.Photo;
import app.model.Spot;
import io.realm.exceptions.RealmException;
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
 * Instances come only from the constructor calls in newProxyInstance and copyOrUpdate. columnInfo,
 * proxyState and the two cached list wrappers belong to each instance, while
 * expectedObjectSchemaInfo is built once for the class.
 */
public class AreaRealmProxy extends Spot
    implements RealmObjectProxy {

    /**
     * Holds the column index of each persisted field of "Area", looked up once from the schema.
     * The accessors and the static copy methods address row cells by these numbers rather than by
     * names, so the 26 index fields here must stay in step with the 26 properties declared in
     * createExpectedObjectSchemaInfo.
     */
    static final class AreaRealmProxyColumnInfo extends ColumnInfo {
        long idIndex;
        long parentIndex;
        long levelIndex;
        long titleIndex;
        long stateIndex;
        long xIndex;
        long yIndex;
        long tIndex;
        long lIndex;
        long bIndex;
        long rIndex;
        long visitorsIndex;
        long completeIndex;
        long climateDataIndex;
        long webcamDataIndex;
        long textSectionDataIndex;
        long rawFeaturedPhotoAlignmentIndex;
        long featuredImgIdIndex;
        long detailsUrlIndex;
        long phoneIndex;
        long packagesIndex;
        long sponsorImgIndex;
        long sponsorNameIndex;
        long sponsorUrlIndex;
        long topPhotosIndex;
        long numTrailsIndex;
        /**
         * Taken from the schema after all lookups and passed to every OsObjectBuilder created in
         * copy and update.
         */
        long maxColumnIndex;

        AreaRealmProxyColumnInfo(OsSchemaInfo schemaInfo) {
            // The 26 given to the superclass equals the number of addColumnDetails calls below and
            // the property count given to the schema builder in createExpectedObjectSchemaInfo.
            super(26);
            // Lookup is by the schema name "Area", not by the Java class name Spot, so the schema
            // must contain an object called "Area" for any index below to resolve.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("Area");
            // Each call pairs a Java field name with a column name, identical for every field
            // here, and returns that column's index in the schema.
            this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.parentIndex = addColumnDetails("parent", "parent", objectSchemaInfo);
            this.levelIndex = addColumnDetails("level", "level", objectSchemaInfo);
            this.titleIndex = addColumnDetails("title", "title", objectSchemaInfo);
            this.stateIndex = addColumnDetails("state", "state", objectSchemaInfo);
            this.xIndex = addColumnDetails("x", "x", objectSchemaInfo);
            this.yIndex = addColumnDetails("y", "y", objectSchemaInfo);
            this.tIndex = addColumnDetails("t", "t", objectSchemaInfo);
            this.lIndex = addColumnDetails("l", "l", objectSchemaInfo);
            this.bIndex = addColumnDetails("b", "b", objectSchemaInfo);
            this.rIndex = addColumnDetails("r", "r", objectSchemaInfo);
            this.visitorsIndex = addColumnDetails("visitors", "visitors", objectSchemaInfo);
            this.completeIndex = addColumnDetails("complete", "complete", objectSchemaInfo);
            this.climateDataIndex = addColumnDetails("climateData", "climateData", objectSchemaInfo);
            this.webcamDataIndex = addColumnDetails("webcamData", "webcamData", objectSchemaInfo);
            this.textSectionDataIndex = addColumnDetails("textSectionData", "textSectionData", objectSchemaInfo);
            this.rawFeaturedPhotoAlignmentIndex = addColumnDetails("rawFeaturedPhotoAlignment", "rawFeaturedPhotoAlignment", objectSchemaInfo);
            this.featuredImgIdIndex = addColumnDetails("featuredImgId", "featuredImgId", objectSchemaInfo);
            this.detailsUrlIndex = addColumnDetails("detailsUrl", "detailsUrl", objectSchemaInfo);
            this.phoneIndex = addColumnDetails("phone", "phone", objectSchemaInfo);
            this.packagesIndex = addColumnDetails("packages", "packages", objectSchemaInfo);
            this.sponsorImgIndex = addColumnDetails("sponsorImg", "sponsorImg", objectSchemaInfo);
            this.sponsorNameIndex = addColumnDetails("sponsorName", "sponsorName", objectSchemaInfo);
            this.sponsorUrlIndex = addColumnDetails("sponsorUrl", "sponsorUrl", objectSchemaInfo);
            this.topPhotosIndex = addColumnDetails("topPhotos", "topPhotos", objectSchemaInfo);
            this.numTrailsIndex = addColumnDetails("numTrails", "numTrails", objectSchemaInfo);
            this.maxColumnIndex = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * Overwrites every index in dst with the matching index in src, casting both arguments to
         * this class. Any index field added to the class must also be copied here, or dst keeps
         * its old value for that column.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final AreaRealmProxyColumnInfo src = (AreaRealmProxyColumnInfo) rawSrc;
            final AreaRealmProxyColumnInfo dst = (AreaRealmProxyColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.parentIndex = src.parentIndex;
            dst.levelIndex = src.levelIndex;
            dst.titleIndex = src.titleIndex;
            dst.stateIndex = src.stateIndex;
            dst.xIndex = src.xIndex;
            dst.yIndex = src.yIndex;
            dst.tIndex = src.tIndex;
            dst.lIndex = src.lIndex;
            dst.bIndex = src.bIndex;
            dst.rIndex = src.rIndex;
            dst.visitorsIndex = src.visitorsIndex;
            dst.completeIndex = src.completeIndex;
            dst.climateDataIndex = src.climateDataIndex;
            dst.webcamDataIndex = src.webcamDataIndex;
            dst.textSectionDataIndex = src.textSectionDataIndex;
            dst.rawFeaturedPhotoAlignmentIndex = src.rawFeaturedPhotoAlignmentIndex;
            dst.featuredImgIdIndex = src.featuredImgIdIndex;
            dst.detailsUrlIndex = src.detailsUrlIndex;
            dst.phoneIndex = src.phoneIndex;
            dst.packagesIndex = src.packagesIndex;
            dst.sponsorImgIndex = src.sponsorImgIndex;
            dst.sponsorNameIndex = src.sponsorNameIndex;
            dst.sponsorUrlIndex = src.sponsorUrlIndex;
            dst.topPhotosIndex = src.topPhotosIndex;
            dst.numTrailsIndex = src.numTrailsIndex;
            dst.maxColumnIndex = src.maxColumnIndex;
        }
    }

    /**
     * Set by realm$injectObjectContext from the object context, and cast there to this class.
     * Every column read and write goes through its indexes.
     */
    private AreaRealmProxyColumnInfo columnInfo;
    /**
     * Null until realm$injectObjectContext runs. That method uses this null check so that it runs
     * only once per instance.
     */
    private ProxyState<Spot> proxyState;
    /**
     * Wrapper built on the first getPackages call; later calls return it instead of wrapping the
     * row's list again.
     */
    private RealmList<PackageRef> packagesList;
    /**
     * Wrapper built on the first getTopPhotos call and reused on every later call, in the same way
     * as packagesList.
     */
    private RealmList<Photo> topPhotosList;

    /**
     * Built once during class initialisation and handed out unchanged by
     * getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Ends the construction phase that every setter tests with isUnderConstruction. Setter calls
     * before this point take the construction branches, which depend on the context's default and
     * exclusion settings; calls after it take the managed write path.
     */
    AreaRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Copies the Realm, row, column info, default-value flag and excluded fields from the current
     * object context into a new ProxyState. The callers in this class set that context just before
     * construction and clear it right after.
     */
    @Override
    public void realm$injectObjectContext() {
        // The early return means a second call cannot rebind an initialised proxy to a different
        // row or context.
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // The cast requires the context to carry this class's column info. newProxyInstance passes
        // getColumnInfo(Spot.class) and copyOrUpdate passes its columnInfo argument.
        columnInfo = (AreaRealmProxyColumnInfo) context.getColumnInfo();
        proxyState = new ProxyState<Spot>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Other proxies call this to reach a linked object's row index, as the parent and list setters
     * here do with their arguments.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Every getter runs checkIfValid on the Realm before touching the row, so a read on an
     * unusable Realm fails there and never reaches the row.
     */
    @Override
    public int getId() {
        proxyState.getRealm$realm().checkIfValid();
        // The column holds a long that is narrowed to int. A stored value outside the int range
        // keeps only its low 32 bits; for example, 4294967301 (2^32 + 5) reads back as 5.
        return (int) proxyState.getRow$realm().getLong(columnInfo.idIndex);
    }

    /**
     * Makes id write-once. During construction any value is accepted silently and left unwritten;
     * OsObjectBuilder writes the key in copy.
     */
    @Override
    public void setId(int value) {
        if (proxyState.isUnderConstruction()) {
            // The primary key is left untouched while the object is being constructed
            return;
        }
        // After construction every call throws RealmException after the Realm check, even when the
        // value equals the current id. copyOrUpdate finds existing rows through this column.
        proxyState.getRealm$realm().checkIfValid();
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    /**
     * A null link reads as null. Otherwise the linked row index is turned into a Spot object
     * through BaseRealm.get, with false and an empty exclude list, the same context values
     * newProxyInstance uses.
     */
    @Override
    public Spot realmGet$parent() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.parentIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(Spot.class, proxyState.getRow$realm().getLink(columnInfo.parentIndex), false, Collections.<String>emptyList());
    }

    /**
     * Writes or clears the self-referencing parent link. The construction branch and the managed
     * branch differ in exclusion checks, in copying unmanaged values, and in how the write is
     * issued.
     */
    @Override
    public void realmSet$parent(Spot value) {
        // During construction the link is written only when defaults are accepted and "parent" is
        // not excluded. newProxyInstance turns defaults off, so proxies it creates return here
        // without writing.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("parent")) {
                return;
            }
            // An unmanaged Spot is first copied into the Realm with copyToRealm so the link points
            // at a real row; an already managed value is linked as it is. The cast assumes the
            // proxy's Realm is a Realm rather than another BaseRealm.
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.parentIndex);
            } else {
                proxyState.checkValidObject(value);
                // Under construction the link goes through the Table with the trailing true flag
                // marking it as a default value, while the managed path below writes through the
                // Row.
                row.getTable().setLink(columnInfo.parentIndex, row.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex(), true);
            }
            return;
        }

        // After construction a null value clears the link. Any other value goes straight to
        // checkValidObject before its row index is stored; it is not copied in with copyToRealm as
        // in the construction branch.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.parentIndex);
        } else {
            proxyState.checkValidObject(value);
            proxyState.getRow$realm().setLink(columnInfo.parentIndex, ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    /**
     * Narrowed from the stored long in the same way as getId.
     */
    @Override
    public int getLevel() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.levelIndex);
    }

    /**
     * The scalar setters follow one pattern. During construction they write a default only when
     * the context accepts defaults and drop the value otherwise; after construction they check the
     * Realm and write to the row. Unlike the link and list setters, they ignore the excluded-field
     * set.
     */
    @Override
    public void setLevel(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.levelIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.levelIndex, value);
    }

    /**
     * Returns null for a null cell; title is nullable in the schema.
     */
    @Override
    public String getTitle() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.titleIndex);
    }

    /**
     * title is nullable, so null is written as a null cell with setNull in both phases, and any
     * other value as a string. state, detailsUrl, phone and the three sponsor strings use the same
     * handling.
     */
    @Override
    public void setTitle(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.titleIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.titleIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.titleIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.titleIndex, value);
        }
    }

    @Override
    public String getState() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.stateIndex);
    }

    @Override
    public void setState(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.stateIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.stateIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.stateIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.stateIndex, value);
        }
    }

    /**
     * Reads the required boolean column. A row built without a value for it still has one, because
     * the column cannot be null.
     */
    @Override
    public boolean realmGet$complete() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getBoolean(columnInfo.completeIndex);
    }

    @Override
    public void realmSet$complete(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                row.getTable().setBoolean(columnInfo.completeIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.completeIndex, value);
    }

    /**
     * Never null for a valid row, because the schema marks this column required and its setter
     * refuses null.
     */
    @Override
    public String getRawFeaturedPhotoAlignment() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.rawFeaturedPhotoAlignmentIndex);
    }

    /**
     * rawFeaturedPhotoAlignment is required, so null throws IllegalArgumentException. During
     * construction it throws only when defaults are accepted; with defaults off, even null is
     * dropped silently without an error.
     */
    @Override
    public void setRawFeaturedPhotoAlignment(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    throw new IllegalArgumentException("Trying to set non-nullable field 'rawFeaturedPhotoAlignment' to null.");
                }
                row.getTable().setString(columnInfo.rawFeaturedPhotoAlignmentIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // After construction the Realm check runs before the null check, so on an unusable Realm
        // that check's failure comes first.
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'rawFeaturedPhotoAlignment' to null.");
        }
        proxyState.getRow$realm().setString(columnInfo.rawFeaturedPhotoAlignmentIndex, value);
    }

    /**
     * Narrowed from the stored long to int like the other integer getters.
     */
    @Override
    public int realmGet$numTrails() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.numTrailsIndex);
    }

    /**
     * Same scalar pattern as setLevel: the value is written as a default only when the context
     * accepts defaults, and it ignores exclusions.
     */
    @Override
    public void realmSet$numTrails(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.numTrailsIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.numTrailsIndex, value);
    }

    /**
     * Nullable string column; a null cell reads as null.
     */
    @Override
    public String realmGet$sponsorImg() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.sponsorImgIndex);
    }

    /**
     * sponsorImg, sponsorName and sponsorUrl are nullable strings, so null is kept as a null cell
     * in both phases, as in setTitle.
     */
    @Override
    public void realmSet$sponsorImg(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.sponsorImgIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.sponsorImgIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.sponsorImgIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.sponsorImgIndex, value);
        }
    }

    @Override
    public String realmGet$sponsorName() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.sponsorNameIndex);
    }

    @Override
    public void realmSet$sponsorName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.sponsorNameIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.sponsorNameIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.sponsorNameIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.sponsorNameIndex, value);
        }
    }

    @Override
    public String realmGet$sponsorUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.sponsorUrlIndex);
    }

    @Override
    public void realmSet$sponsorUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.sponsorUrlIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.sponsorUrlIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.sponsorUrlIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.sponsorUrlIndex, value);
        }
    }

    /**
     * Integer column marked required but not indexed, read and narrowed to int like level.
     */
    @Override
    public int getVisitors() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.visitorsIndex);
    }

    @Override
    public void setVisitors(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.visitorsIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.visitorsIndex, value);
    }

    /**
     * x, y, t, l, b and r each map to their own integer column, which the schema marks indexed and
     * required. Their getters narrow to int and their setters follow the scalar pattern of
     * setLevel.
     */
    @Override
    public int getX() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.xIndex);
    }

    @Override
    public void setX(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.xIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.xIndex, value);
    }

    @Override
    public int getY() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.yIndex);
    }

    @Override
    public void setY(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.yIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.yIndex, value);
    }

    @Override
    public int getT() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.tIndex);
    }

    @Override
    public void setT(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.tIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.tIndex, value);
    }

    @Override
    public int getL() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.lIndex);
    }

    @Override
    public void setL(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.lIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.lIndex, value);
    }

    @Override
    public int getB() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.bIndex);
    }

    @Override
    public void setB(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.bIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.bIndex, value);
    }

    @Override
    public int getR() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.rIndex);
    }

    @Override
    public void setR(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.rIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.rIndex, value);
    }

    /**
     * Wraps the row's Photo link list on the first call and stores the wrapper in topPhotosList.
     * Later calls still run the Realm check, then return that same object.
     */
    @Override
    public RealmList<Photo> getTopPhotos() {
        proxyState.getRealm$realm().checkIfValid();
        RealmList<Photo> topPhotos = topPhotosList;
        if (topPhotos != null) {
            return topPhotos;
        }
        Class classClass = Photo.class;
        OsList list = proxyState.getRow$realm().getModelList(columnInfo.topPhotosIndex);
        return topPhotosList = new RealmList<Photo>(classClass, list, proxyState.getRealm$realm());
    }

    /**
     * Replaces the row's Photo links with the given list, in order. During construction the list
     * is first prepared; the write itself is shared by both phases.
     */
    @Override
    public void setTopPhotos(RealmList<Photo> topPhotos) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("topPhotos")) {
                return;
            }
            // An unmanaged input list is replaced by a new list. In it, unmanaged photos are
            // copied in through copyToRealm, while nulls and managed photos are kept as they are.
            // The caller's list is not modified.
            if (topPhotos != null && !topPhotos.isManaged()) {
                Realm realm = (Realm) proxyState.getRealm$realm();
                RealmList<Photo> original = topPhotos;
                topPhotos = new RealmList<Photo>();
                for (Photo item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        topPhotos.add(item);
                    } else {
                        topPhotos.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        // The construction branch falls through to here instead of returning, so both phases share
        // the write below once the input list is ready.
        proxyState.getRealm$realm().checkIfValid();
        OsList list = proxyState.getRow$realm().getModelList(columnInfo.topPhotosIndex);
        // Example: with 3 items given and 3 stored, each index is overwritten by setRow and
        // nothing is removed. With 2 given and 3 stored, the stored list is emptied and the 2
        // items are appended with addRow.
        if (topPhotos != null && topPhotos.size() == list.size()) {
            // For lists of equal lengths, we need to set each element directly as clearing the receiver list can be wrong if the input list and receiver list are the same.
            int objects = topPhotos.size();
            for (int i = 0; i < objects; i++) {
                Photo linkedObject = topPhotos.get(i);
                proxyState.checkValidObject(linkedObject);
                list.setRow(i, ((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
            return;
        }

        // A null argument empties the stored list and returns, so setTopPhotos(null) leaves an
        // empty list rather than a null field.
        list.removeAll();
        if (topPhotos == null) {
            return;
        }
        int objects = topPhotos.size();
        for (int i = 0; i < objects; i++) {
            Photo linkedObject = topPhotos.get(i);
            proxyState.checkValidObject(linkedObject);
            list.addRow(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    /**
     * Integer column marked required, read and narrowed to int like the other integer getters.
     */
    @Override
    public int getFeaturedImgId() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.featuredImgIdIndex);
    }

    @Override
    public void setFeaturedImgId(int value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                row.getTable().setLong(columnInfo.featuredImgIdIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.featuredImgIdIndex, value);
    }

    /**
     * The three binary columns, climateData, webcamData and textSectionData, are nullable and hold
     * raw byte arrays that this class stores and returns without interpreting them.
     */
    @Override
    public byte[] getClimateData() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getBinaryByteArray(columnInfo.climateDataIndex);
    }

    /**
     * null becomes a null cell and any other array a binary value, in both phases, following the
     * same pattern as the nullable string setters.
     */
    @Override
    public void setClimateData(byte[] value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.climateDataIndex, row.getIndex(), true);
                } else {
                    row.getTable().setBinaryByteArray(columnInfo.climateDataIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.climateDataIndex);
        } else {
            proxyState.getRow$realm().setBinaryByteArray(columnInfo.climateDataIndex, value);
        }
    }

    @Override
    public byte[] realmGet$webcamData() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getBinaryByteArray(columnInfo.webcamDataIndex);
    }

    @Override
    public void realmSet$webcamData(byte[] value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.webcamDataIndex, row.getIndex(), true);
                } else {
                    row.getTable().setBinaryByteArray(columnInfo.webcamDataIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.webcamDataIndex);
        } else {
            proxyState.getRow$realm().setBinaryByteArray(columnInfo.webcamDataIndex, value);
        }
    }

    @Override
    public byte[] realmGet$textSectionData() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getBinaryByteArray(columnInfo.textSectionDataIndex);
    }

    @Override
    public void realmSet$textSectionData(byte[] value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.textSectionDataIndex, row.getIndex(), true);
                } else {
                    row.getTable().setBinaryByteArray(columnInfo.textSectionDataIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.textSectionDataIndex);
        } else {
            proxyState.getRow$realm().setBinaryByteArray(columnInfo.textSectionDataIndex, value);
        }
    }

    /**
     * Nullable string column, read the same way as title.
     */
    @Override
    public String getDetailsUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.detailsUrlIndex);
    }

    @Override
    public void setDetailsUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.detailsUrlIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.detailsUrlIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.detailsUrlIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.detailsUrlIndex, value);
        }
    }

    @Override
    public String getPhone() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.phoneIndex);
    }

    @Override
    public void setPhone(String value) {
        if (proxyState.isUnderConstruction()) {
            if (proxyState.getAcceptDefaultValue$realm()) {
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.getTable().setNull(columnInfo.phoneIndex, row.getIndex(), true);
                } else {
                    row.getTable().setString(columnInfo.phoneIndex, row.getIndex(), value, true);
                }
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.phoneIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.phoneIndex, value);
        }
    }

    /**
     * Wraps the row's PackageRef link list on the first call and caches it in packagesList, as
     * getTopPhotos does for photos.
     */
    @Override
    public RealmList<PackageRef> getPackages() {
        proxyState.getRealm$realm().checkIfValid();
        RealmList<PackageRef> packages = packagesList;
        if (packages != null) {
            return packages;
        }
        Class classClass = PackageRef.class;
        OsList list = proxyState.getRow$realm().getModelList(columnInfo.packagesIndex);
        return packagesList = new RealmList<PackageRef>(classClass, list, proxyState.getRealm$realm());
    }

    /**
     * Follows the same steps as setTopPhotos for PackageRef items. During construction, unmanaged
     * items are copied in. Then the stored links are overwritten in place when the sizes match, or
     * cleared and appended otherwise.
     */
    @Override
    public void setPackages(RealmList<PackageRef> packages) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("packages")) {
                return;
            }
            if (packages != null && !packages.isManaged()) {
                Realm realm = (Realm) proxyState.getRealm$realm();
                RealmList<PackageRef> original = packages;
                packages = new RealmList<PackageRef>();
                for (PackageRef item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        packages.add(item);
                    } else {
                        packages.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList list = proxyState.getRow$realm().getModelList(columnInfo.packagesIndex);
        if (packages != null && packages.size() == list.size()) {
            // For lists of equal lengths, we need to set each element directly as clearing the receiver list can be wrong if the input list and receiver list are the same.
            int objects = packages.size();
            for (int i = 0; i < objects; i++) {
                PackageRef linkedObject = packages.get(i);
                proxyState.checkValidObject(linkedObject);
                list.setRow(i, ((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
            return;
        }

        list.removeAll();
        // As for topPhotos, null leaves the stored list empty.
        if (packages == null) {
            return;
        }
        int objects = packages.size();
        for (int i = 0; i < objects; i++) {
            PackageRef linkedObject = packages.get(i);
            proxyState.checkValidObject(linkedObject);
            list.addRow(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    /**
     * Inserts a new "Area" row for an object with no existing row to update. Plain values go into
     * one OsObjectBuilder call, and the parent link and both lists are set afterwards through the
     * new proxy. The source object's values are read through its getters whether it is managed or
     * not.
     */
    public static Spot copy(Realm realm, AreaRealmProxyColumnInfo columnInfo, Spot realmObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // An object already copied in this operation returns its earlier copy, so an object
        // reached twice in one graph maps to a single row.
        RealmObjectProxy cachedRealmObject = cache.get(realmObject);
        if (cachedRealmObject != null) {
            return (Spot) cachedRealmObject;
        }

        Table table = realm.getTable(Spot.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

        // Add all non-"object reference" fields
        builder.addInteger(columnInfo.idIndex, realmObject.getId());
        // The parent link and the packages and topPhotos lists are left out of the builder here
        // and set only after the row exists.
        builder.addInteger(columnInfo.levelIndex, realmObject.getLevel());
        builder.addString(columnInfo.titleIndex, realmObject.getTitle());
        builder.addString(columnInfo.stateIndex, realmObject.getState());
        builder.addInteger(columnInfo.xIndex, realmObject.getX());
        builder.addInteger(columnInfo.yIndex, realmObject.getY());
        builder.addInteger(columnInfo.tIndex, realmObject.getT());
        builder.addInteger(columnInfo.lIndex, realmObject.getL());
        builder.addInteger(columnInfo.bIndex, realmObject.getB());
        builder.addInteger(columnInfo.rIndex, realmObject.getR());
        builder.addInteger(columnInfo.visitorsIndex, realmObject.getVisitors());
        builder.addBoolean(columnInfo.completeIndex, realmObject.realmGet$complete());
        builder.addByteArray(columnInfo.climateDataIndex, realmObject.getClimateData());
        builder.addByteArray(columnInfo.webcamDataIndex, realmObject.realmGet$webcamData());
        builder.addByteArray(columnInfo.textSectionDataIndex, realmObject.realmGet$textSectionData());
        builder.addString(columnInfo.rawFeaturedPhotoAlignmentIndex, realmObject.getRawFeaturedPhotoAlignment());
        builder.addInteger(columnInfo.featuredImgIdIndex, realmObject.getFeaturedImgId());
        builder.addString(columnInfo.detailsUrlIndex, realmObject.getDetailsUrl());
        builder.addString(columnInfo.phoneIndex, realmObject.getPhone());
        builder.addString(columnInfo.sponsorImgIndex, realmObject.realmGet$sponsorImg());
        builder.addString(columnInfo.sponsorNameIndex, realmObject.realmGet$sponsorName());
        builder.addString(columnInfo.sponsorUrlIndex, realmObject.realmGet$sponsorUrl());
        builder.addInteger(columnInfo.numTrailsIndex, realmObject.realmGet$numTrails());

        // Create the underlying object and cache it before setting any object/objectlist references
        // This will allow us to break any circular dependencies by using the object cache.
        Row row = builder.createNewObject();
        // The proxy is built with defaults off, so its construction writes nothing beyond what the
        // builder stored.
        AreaRealmProxy realmObjectCopy = newProxyInstance(realm, row);
        cache.put(realmObject, realmObjectCopy);

        // Finally set any object or list fields
        Spot parentObj = realmObject.realmGet$parent();
        // Trace for a cycle A.parent = B, B.parent = A. copy(A) caches A's copy, finds B uncached,
        // and calls copyOrUpdate(B), which reaches copy(B). B's parent A is now in the cache, so
        // B's copy links to A's copy and the recursion ends. For A.parent = A, the cache hit is
        // immediate.
        if (parentObj == null) {
            realmObjectCopy.realmSet$parent(null);
        } else {
            Spot cacheparent = (Spot) cache.get(parentObj);
            if (cacheparent != null) {
                realmObjectCopy.realmSet$parent(cacheparent);
            } else {
                // The parent lives in the same table, so the Spot column info is fetched and the
                // caller's update flag is passed down unchanged.
                realmObjectCopy.realmSet$parent(AreaRealmProxy.copyOrUpdate(realm, (AreaRealmProxy.AreaRealmProxyColumnInfo) realm.getSchema().getColumnInfo(Spot.class), parentObj, update, cache, flags));
            }
        }

        // A null source list leaves the new row's list as created. Otherwise the target is cleared
        // and each item is added either as its cached copy or through
        // PackageRefRealmProxy.copyOrUpdate, keeping the source order.
        RealmList<PackageRef> packagesList = realmObject.getPackages();
        if (packagesList != null) {
            RealmList<PackageRef> packagesRealmList = realmObjectCopy.getPackages();
            packagesRealmList.clear();
            for (int i = 0; i < packagesList.size(); i++) {
                PackageRef packagesItem = packagesList.get(i);
                PackageRef cachepackages = (PackageRef) cache.get(packagesItem);
                if (cachepackages != null) {
                    packagesRealmList.add(cachepackages);
                } else {
                    packagesRealmList.add(PackageRefRealmProxy.copyOrUpdate(realm, (PackageRefRealmProxy.PackageRefRealmProxyColumnInfo) realm.getSchema().getColumnInfo(PackageRef.class), packagesItem, update, cache, flags));
                }
            }
        }

        // Photos are handled like packages: each item is taken from the cache if present, else
        // copied or updated through PhotoRealmProxy with the same flags.
        RealmList<Photo> topPhotosList = realmObject.getTopPhotos();
        if (topPhotosList != null) {
            RealmList<Photo> topPhotosRealmList = realmObjectCopy.getTopPhotos();
            topPhotosRealmList.clear();
            for (int i = 0; i < topPhotosList.size(); i++) {
                Photo topPhotosItem = topPhotosList.get(i);
                Photo cachetopPhotos = (Photo) cache.get(topPhotosItem);
                if (cachetopPhotos != null) {
                    topPhotosRealmList.add(cachetopPhotos);
                } else {
                    topPhotosRealmList.add(PhotoRealmProxy.copyOrUpdate(realm, (PhotoRealmProxy.PhotoRealmProxyColumnInfo) realm.getSchema().getColumnInfo(Photo.class), topPhotosItem, update, cache, flags));
                }
            }
        }

        return realmObjectCopy;
    }

    /**
     * Returns a managed Spot for realmObject. It returns the object itself when it already lives
     * in this Realm, a cached result, an existing row overwritten through update, or a fresh row
     * from copy.
     */
    public static Spot copyOrUpdate(Realm realm, AreaRealmProxyColumnInfo columnInfo, Spot realmObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A source that is already a managed proxy is checked first. One from another thread's
        // Realm is rejected with IllegalArgumentException, and one from a Realm with the same path
        // is returned unchanged.
        if (realmObject instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) realmObject;
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // Same thread but different path: neither branch returns, and the object is copied
                // into this Realm as if it were unmanaged.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return realmObject;
                }
            }
        }

        final BaseRealm.RealmObjectContext objContext = BaseRealm.objectContext.get();
        // Looked up only after the proxy checks, so a result made earlier in the same operation is
        // reused.
        RealmObjectProxy cachedRealmObject = cache.get(realmObject);
        if (cachedRealmObject != null) {
            return (Spot) cachedRealmObject;
        }

        AreaRealmProxy realmObjectCopy = null;
        boolean canUpdate = update;
        // With update set, the row is looked up by its id. For example, an incoming id 7 with no
        // row 7 gets NO_MATCH and falls to copy, while an existing row 7 is bound to a new proxy
        // and overwritten by update.
        if (canUpdate) {
            Table table = realm.getTable(Spot.class);
            long pkColumnIndex = columnInfo.idIndex;
            long rowIndex = table.findFirstLong(pkColumnIndex, realmObject.getId());
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    // The context is set for the found row with defaults off. It is cleared in
                    // finally, so a failure while constructing cannot leave it set for the next
                    // proxy built on this thread.
                    objContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObjectCopy = new AreaRealmProxy();
                    // Caching before update lets nested references back to this object, reached
                    // while updating its parent or lists, resolve to this proxy.
                    cache.put(realmObject, realmObjectCopy);
                } finally {
                    objContext.clear();
                }
            }
        }

        // copy still receives the original update flag, which is true when the id had no match, so
        // nested objects are still matched and updated by their own keys.
        if (canUpdate) {
            return update(realm, columnInfo, realmObjectCopy, realmObject, cache, flags);
        } else {
            return copy(realm, columnInfo, realmObject, update, cache, flags);
        }
    }

    /**
     * Builds the index table for the "Area" schema described by schemaInfo; see
     * AreaRealmProxyColumnInfo.
     */
    public static AreaRealmProxyColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new AreaRealmProxyColumnInfo(schemaInfo);
    }

    /**
     * Builds an unmanaged Spot from a managed one, following the parent link and both lists down
     * to maxDepth. The cache maps each source to its copy and to the shallowest depth at which
     * that copy was filled.
     */
    public static Spot createDetachedCopy(Spot realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Depth limit example: with maxDepth 1 the root is depth 0 and its parent depth 1, so the
        // parent's own parent, at depth 2, is returned as null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        Spot unmanagedObject;
        // A source seen for the first time gets a new Spot, recorded at the current depth before
        // any field is filled, so a cycle back to it returns this Spot.
        if (cachedObject == null) {
            unmanagedObject = new Spot();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // A source already filled at this depth or a shallower one is returned as it is. If it
            // is reached again at a shallower depth, the same Spot is refilled and its minDepth
            // lowered. For example, with maxDepth 2, a copy first made at depth 2 has null lists;
            // reached again at depth 1, its list items are copied at depth 2.
            if (currentDepth >= cachedObject.minDepth) {
                return (Spot) cachedObject.object;
            }
            unmanagedObject = (Spot) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        // The copy is a plain Spot, so these calls run Spot's own setters, while the values are
        // read through the managed proxy.
        unmanagedObject.setId(realmObject.getId());

        // Deep copy of parent
        unmanagedObject.realmSet$parent(createDetachedCopy(realmObject.realmGet$parent(), currentDepth + 1, maxDepth, cache));
        // The scalar and binary fields below are copied at every depth up to and including
        // maxDepth.
        unmanagedObject.setLevel(realmObject.getLevel());
        unmanagedObject.setTitle(realmObject.getTitle());
        unmanagedObject.setState(realmObject.getState());
        unmanagedObject.setX(realmObject.getX());
        unmanagedObject.setY(realmObject.getY());
        unmanagedObject.setT(realmObject.getT());
        unmanagedObject.setL(realmObject.getL());
        unmanagedObject.setB(realmObject.getB());
        unmanagedObject.setR(realmObject.getR());
        unmanagedObject.setVisitors(realmObject.getVisitors());
        unmanagedObject.realmSet$complete(realmObject.realmGet$complete());
        unmanagedObject.setClimateData(realmObject.getClimateData());
        unmanagedObject.realmSet$webcamData(realmObject.realmGet$webcamData());
        unmanagedObject.realmSet$textSectionData(realmObject.realmGet$textSectionData());
        unmanagedObject.setRawFeaturedPhotoAlignment(realmObject.getRawFeaturedPhotoAlignment());
        unmanagedObject.setFeaturedImgId(realmObject.getFeaturedImgId());
        unmanagedObject.setDetailsUrl(realmObject.getDetailsUrl());
        unmanagedObject.setPhone(realmObject.getPhone());

        // Deep copy of packages
        if (currentDepth == maxDepth) {
            // At the depth limit the lists are set to null rather than to empty lists, while all
            // plain fields are still copied.
            unmanagedObject.setPackages(null);
        } else {
            // Below the limit, the new list is attached first and then filled. Each item is
            // detached one level deeper by PackageRefRealmProxy.createDetachedCopy, which shares
            // this cache and this depth rule.
            RealmList managedpackagesList = realmObject.getPackages();
            RealmList unmanagedpackagesList = new RealmList();
            unmanagedObject.setPackages(unmanagedpackagesList);
            int nextDepth = currentDepth + 1;
            int size = managedpackagesList.size();
            for (int i = 0; i < size; i++) {
                PackageRef item = (PackageRef) managedpackagesList.get(i);
                PackageRef packagesItem = PackageRefRealmProxy.createDetachedCopy(item, nextDepth, maxDepth, cache);
                unmanagedpackagesList.add(packagesItem);
            }
        }

        unmanagedObject.realmSet$sponsorImg(realmObject.realmGet$sponsorImg());
        unmanagedObject.realmSet$sponsorName(realmObject.realmGet$sponsorName());
        unmanagedObject.realmSet$sponsorUrl(realmObject.realmGet$sponsorUrl());

        // Deep copy of topPhotos
        if (currentDepth == maxDepth) {
            // Same depth rule as packages: at the limit topPhotos is null; below it, each photo is
            // detached through PhotoRealmProxy one level deeper.
            unmanagedObject.setTopPhotos(null);
        } else {
            RealmList managedtopPhotosList = realmObject.getTopPhotos();
            RealmList unmanagedtopPhotosList = new RealmList();
            unmanagedObject.setTopPhotos(unmanagedtopPhotosList);
            int nextDepth = currentDepth + 1;
            int size = managedtopPhotosList.size();
            for (int i = 0; i < size; i++) {
                Photo item = (Photo) managedtopPhotosList.get(i);
                Photo topPhotosItem = PhotoRealmProxy.createDetachedCopy(item, nextDepth, maxDepth, cache);
                unmanagedtopPhotosList.add(topPhotosItem);
            }
        }

        unmanagedObject.realmSet$numTrails(realmObject.realmGet$numTrails());

        return unmanagedObject;
    }

    /**
     * Overwrites every column of the existing row behind realmObject with the values of newObject,
     * in one updateExistingObject call, and returns realmObject. The parent and list items go
     * through copyOrUpdate with update forced to true.
     */
    static Spot update(Realm realm, AreaRealmProxyColumnInfo columnInfo, Spot realmObject, Spot newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {

        Table table = realm.getTable(Spot.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

        // Add all non-"object reference" fields
        builder.addInteger(columnInfo.idIndex, newObject.getId());

        // Unlike copy, the parent and the lists go into the builder with the plain values. The
        // target row and its proxy already exist and copyOrUpdate has cached them, so links back
        // to this object resolve from the cache.
        Spot parentObj = newObject.realmGet$parent();
        if (parentObj == null) {
            // A null parent writes a null link, so a parent set earlier on the stored row is
            // cleared.
            builder.addNull(columnInfo.parentIndex);
        } else {
            Spot cacheparent = (Spot) cache.get(parentObj);
            if (cacheparent != null) {
                builder.addObject(columnInfo.parentIndex, cacheparent);
            } else {
                // An uncached parent is matched by its own id and updated, or inserted when no row
                // matches.
                builder.addObject(columnInfo.parentIndex, AreaRealmProxy.copyOrUpdate(realm, (AreaRealmProxy.AreaRealmProxyColumnInfo) realm.getSchema().getColumnInfo(Spot.class), parentObj, true, cache, flags));
            }
        }

        builder.addInteger(columnInfo.levelIndex, newObject.getLevel());
        builder.addString(columnInfo.titleIndex, newObject.getTitle());
        builder.addString(columnInfo.stateIndex, newObject.getState());
        builder.addInteger(columnInfo.xIndex, newObject.getX());
        builder.addInteger(columnInfo.yIndex, newObject.getY());
        builder.addInteger(columnInfo.tIndex, newObject.getT());
        builder.addInteger(columnInfo.lIndex, newObject.getL());
        builder.addInteger(columnInfo.bIndex, newObject.getB());
        builder.addInteger(columnInfo.rIndex, newObject.getR());
        builder.addInteger(columnInfo.visitorsIndex, newObject.getVisitors());
        builder.addBoolean(columnInfo.completeIndex, newObject.realmGet$complete());
        builder.addByteArray(columnInfo.climateDataIndex, newObject.getClimateData());
        builder.addByteArray(columnInfo.webcamDataIndex, newObject.realmGet$webcamData());
        builder.addByteArray(columnInfo.textSectionDataIndex, newObject.realmGet$textSectionData());
        builder.addString(columnInfo.rawFeaturedPhotoAlignmentIndex, newObject.getRawFeaturedPhotoAlignment());
        builder.addInteger(columnInfo.featuredImgIdIndex, newObject.getFeaturedImgId());
        builder.addString(columnInfo.detailsUrlIndex, newObject.getDetailsUrl());
        builder.addString(columnInfo.phoneIndex, newObject.getPhone());

        // Each item is taken from the cache or sent through PackageRefRealmProxy.copyOrUpdate with
        // update true. The collected list then replaces the stored list when the builder writes.
        RealmList<PackageRef> packagesList = newObject.getPackages();
        if (packagesList != null) {
            RealmList<PackageRef> packagesRealmList = new RealmList<PackageRef>();
            for (int i = 0; i < packagesList.size(); i++) {
                PackageRef packagesItem = packagesList.get(i);
                PackageRef cachepackages = (PackageRef) cache.get(packagesItem);
                if (cachepackages != null) {
                    packagesRealmList.add(cachepackages);
                } else {
                    packagesRealmList.add(PackageRefRealmProxy.copyOrUpdate(realm, (PackageRefRealmProxy.PackageRefRealmProxyColumnInfo) realm.getSchema().getColumnInfo(PackageRef.class), packagesItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.packagesIndex, packagesRealmList);
        } else {
            // A null list is written as an empty list, so a null field in newObject empties the
            // stored list instead of leaving it unchanged.
            builder.addObjectList(columnInfo.packagesIndex, new RealmList<PackageRef>());
        }

        builder.addString(columnInfo.sponsorImgIndex, newObject.realmGet$sponsorImg());
        builder.addString(columnInfo.sponsorNameIndex, newObject.realmGet$sponsorName());
        builder.addString(columnInfo.sponsorUrlIndex, newObject.realmGet$sponsorUrl());

        RealmList<Photo> topPhotosList = newObject.getTopPhotos();
        if (topPhotosList != null) {
            RealmList<Photo> topPhotosRealmList = new RealmList<Photo>();
            for (int i = 0; i < topPhotosList.size(); i++) {
                Photo topPhotosItem = topPhotosList.get(i);
                Photo cachetopPhotos = (Photo) cache.get(topPhotosItem);
                if (cachetopPhotos != null) {
                    topPhotosRealmList.add(cachetopPhotos);
                } else {
                    topPhotosRealmList.add(PhotoRealmProxy.copyOrUpdate(realm, (PhotoRealmProxy.PhotoRealmProxyColumnInfo) realm.getSchema().getColumnInfo(Photo.class), topPhotosItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.topPhotosIndex, topPhotosRealmList);
        } else {
            builder.addObjectList(columnInfo.topPhotosIndex, new RealmList<Photo>());
        }

        builder.addInteger(columnInfo.numTrailsIndex, newObject.realmGet$numTrails());

        // The builder only collects values until this call writes them all to the existing row.
        builder.updateExistingObject();
        // The returned proxy is the one copyOrUpdate bound to the existing row, not newObject.
        return realmObject;
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * The Builder arguments 26 and 0 size the persisted and computed properties. Each
     * addPersistedProperty call passes the name, the type, then whether the field is the primary
     * key, indexed, and required. Only id is a primary key.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("Area", 26, 0);
        builder.addPersistedProperty("id", RealmFieldType.INTEGER, true, true, true);
        // Links name their target by schema name: parent points back to "Area" itself, and the two
        // lists point to "PackageRef" and "Photo".
        builder.addPersistedLinkProperty("parent", RealmFieldType.OBJECT, "Area");
        builder.addPersistedProperty("level", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("title", RealmFieldType.STRING, false, true, false);
        builder.addPersistedProperty("state", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("x", RealmFieldType.INTEGER, false, true, true);
        builder.addPersistedProperty("y", RealmFieldType.INTEGER, false, true, true);
        builder.addPersistedProperty("t", RealmFieldType.INTEGER, false, true, true);
        builder.addPersistedProperty("l", RealmFieldType.INTEGER, false, true, true);
        builder.addPersistedProperty("b", RealmFieldType.INTEGER, false, true, true);
        builder.addPersistedProperty("r", RealmFieldType.INTEGER, false, true, true);
        builder.addPersistedProperty("visitors", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("complete", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("climateData", RealmFieldType.BINARY, false, false, false);
        builder.addPersistedProperty("webcamData", RealmFieldType.BINARY, false, false, false);
        builder.addPersistedProperty("textSectionData", RealmFieldType.BINARY, false, false, false);
        // Marked required, which matches the null checks in setRawFeaturedPhotoAlignment.
        builder.addPersistedProperty("rawFeaturedPhotoAlignment", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("featuredImgId", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("detailsUrl", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("phone", RealmFieldType.STRING, false, false, false);
        builder.addPersistedLinkProperty("packages", RealmFieldType.LIST, "PackageRef");
        builder.addPersistedProperty("sponsorImg", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("sponsorName", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("sponsorUrl", RealmFieldType.STRING, false, false, false);
        builder.addPersistedLinkProperty("topPhotos", RealmFieldType.LIST, "Photo");
        builder.addPersistedProperty("numTrails", RealmFieldType.INTEGER, false, false, true);
        return builder.build();
    }

    private static AreaRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        // Ignore default values to avoid creating unexpected objects from RealmModel/RealmList fields
        final BaseRealm.RealmObjectContext objContext = BaseRealm.objectContext.get();
        // Defaults are off (false) and no fields are excluded, so setters run during construction
        // return without writing, and the row keeps exactly what OsObjectBuilder stored.
        objContext.set(realm, row, realm.getSchema().getColumnInfo(Spot.class), false, Collections.<String> emptyList());
        AreaRealmProxy obj = new AreaRealmProxy();
        // Cleared right after construction so that the next proxy built on this thread cannot pick
        // up this row.
        objContext.clear();
        return obj;
    }

    /**
     * Two proxies are equal when they have the same class and point at the same row index of the
     * same table, in a Realm at the same path. Field values are never compared, so two rows with
     * identical contents are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AreaRealmProxy aArea = (AreaRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aArea.proxyState.getRealm$realm().getPath();
        // Null-safe comparison: two null paths count as equal, and one null path against a
        // non-null one does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aArea.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The row index is the final test; two proxies for one row are equal even if they were
        // built separately.
        if (proxyState.getRow$realm().getIndex() != aArea.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

    /**
     * Combines the same three values that equals compares using the 17/31 scheme, so equal proxies
     * produce equal hashes. A null path or table name adds 0.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The long row index is folded to an int by XOR-ing its high and low halves. Row 5 gives
        // 5, and row 2^32 + 5 gives 1 ^ 5 = 4.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // A proxy that RealmObject.isValid reports as invalid prints "Invalid object" instead of
        // reaching the getters and their Realm checks.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Area = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(getId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{parent:");
        // The parent prints only as "Area" or "null" and is never expanded, so a parent chain or
        // cycle cannot make the string grow without bound.
        stringBuilder.append(realmGet$parent() != null ? "Area" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{level:");
        stringBuilder.append(getLevel());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{title:");
        stringBuilder.append(getTitle() != null ? getTitle() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{state:");
        stringBuilder.append(getState() != null ? getState() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{x:");
        stringBuilder.append(getX());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{y:");
        stringBuilder.append(getY());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{t:");
        stringBuilder.append(getT());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{l:");
        stringBuilder.append(getL());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{b:");
        stringBuilder.append(getB());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{r:");
        stringBuilder.append(getR());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{visitors:");
        stringBuilder.append(getVisitors());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{complete:");
        stringBuilder.append(realmGet$complete());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{climateData:");
        // A byte array is appended as an Object, so the output shows Java's default array identity
        // string, not the bytes it holds.
        stringBuilder.append(getClimateData() != null ? (Object) getClimateData() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{webcamData:");
        stringBuilder.append(realmGet$webcamData() != null ? (Object) realmGet$webcamData() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{textSectionData:");
        stringBuilder.append(realmGet$textSectionData() != null ? (Object) realmGet$textSectionData() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{rawFeaturedPhotoAlignment:");
        // Appended without a null check because the schema marks this column required.
        stringBuilder.append(getRawFeaturedPhotoAlignment());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{featuredImgId:");
        stringBuilder.append(getFeaturedImgId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{detailsUrl:");
        stringBuilder.append(getDetailsUrl() != null ? getDetailsUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{phone:");
        stringBuilder.append(getPhone() != null ? getPhone() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{packages:");
        // Lists print only their element count; for example, three packages print as
        // RealmList<PackageRef>[3].
        stringBuilder.append("RealmList<PackageRef>[").append(getPackages().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sponsorImg:");
        stringBuilder.append(realmGet$sponsorImg() != null ? realmGet$sponsorImg() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sponsorName:");
        stringBuilder.append(realmGet$sponsorName() != null ? realmGet$sponsorName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sponsorUrl:");
        stringBuilder.append(realmGet$sponsorUrl() != null ? realmGet$sponsorUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{topPhotos:");
        stringBuilder.append("RealmList<Photo>[").append(getTopPhotos().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{numTrails:");
        stringBuilder.append(realmGet$numTrails());
        stringBuilder.append("}");
        // Closes the bracket opened by "Area = proxy[". Every field entry before it is wrapped in
        // braces and separated by commas.
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
