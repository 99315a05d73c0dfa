/*
 * Binds the Gem model to a Realm table row: each overridden getter and setter reads or writes one
 * column of the row held in proxyState, using column indexes that GemColumnInfo resolves from the
 * object schema named "Gem". Static methods move whole objects in and out of the database:
 * copyOrUpdate chooses between returning a managed object as is, updating the row found by its id,
 * or copying in a new row, while createDetachedCopy builds a plain Gem tree down to a depth limit.
 * A proxy is wired up through the thread-local BaseRealm.objectContext, which newProxyInstance and
 * copyOrUpdate fill before construction and clear afterwards. An identity map passed through copy,
 * update and createDetachedCopy lets shared or cyclic links to Area, ApUser, PackageRef, Photo and
 * Comment objects resolve to one copy each. Many accessor names differ from the columns they
 * touch; getName reads the "title" column, for example, so the column index in each body is what
 * decides where data goes.
 */
package io.realm;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;
import model.ApUser;
import model.Area;
import model.Comment;
import app.model.Gem;
import app.model.PackageRef;
import app.model.Photo;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Proxy class for field attributes
 */
@SuppressWarnings("all")
public class GemRealmProxy extends Gem
    implements RealmObjectProxy {

    /**
     * Exposes the per-instance ProxyState so other proxies and the copy routines can reach this
     * object's realm and row; within this class the field is assigned only in
     * realm$injectObjectContext, so it stays null until that has run.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Holds the column index for every persisted Gem field, resolved once from the schema so
     * accessors can address columns by number. Each index field is named after the stored column,
     * not the Java accessor, so getName uses titleIndex and getScoreCount uses xIndex.
     */
    static final class GemColumnInfo extends ColumnInfo {

        long idIndex;
        long titleIndex;
        long parentIndex;
        long xIndex;
        long yIndex;
        long scoreCountIndex;
        long scoreAvgIndex;
        long descIndex;
        long accessIndex;
        long cityIndex;
        long stateIndex;
        long familyIndex;
        long rawDifficulyIndex;
        long hiddenIndex;
        long typeIndex;
        long submittedByIndex;
        long familyNotesIndex;
        long ratingIndex;
        long packagesIndex;
        long photosIndex;
        long contributorIndex;
        long commentsIndex;
        /**
         * Key of the "Gem" object schema, handed to every OsObjectBuilder created in copy and
         * update.
         */
        long nativeSchemaKey;

        GemColumnInfo(OsSchemaInfo schemaInfo) {
            // The count passed to the superclass is 22, one per column registered below; it
            // matches the property count given to the schema builder in
            // createExpectedObjectSchemaInfo, so the two should be kept in step when columns
            // change.
            super(22);
            // Every index below is looked up in this one object schema info, obtained for the
            // class name "Gem".
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.b("Gem");
            // The Java-side name and the column name are passed as the same string for every
            // column, so renaming a stored column has to be mirrored in both arguments here.
            this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.titleIndex = addColumnDetails("title", "title", objectSchemaInfo);
            this.parentIndex = addColumnDetails("parent", "parent", objectSchemaInfo);
            this.xIndex = addColumnDetails("x", "x", objectSchemaInfo);
            this.yIndex = addColumnDetails("y", "y", objectSchemaInfo);
            this.scoreCountIndex = addColumnDetails("scoreCount", "scoreCount", objectSchemaInfo);
            this.scoreAvgIndex = addColumnDetails("scoreAvg", "scoreAvg", objectSchemaInfo);
            this.descIndex = addColumnDetails("desc", "desc", objectSchemaInfo);
            this.accessIndex = addColumnDetails("access", "access", objectSchemaInfo);
            this.cityIndex = addColumnDetails("city", "city", objectSchemaInfo);
            this.stateIndex = addColumnDetails("state", "state", objectSchemaInfo);
            this.familyIndex = addColumnDetails("family", "family", objectSchemaInfo);
            this.rawDifficulyIndex = addColumnDetails("rawDifficuly", "rawDifficuly", objectSchemaInfo);
            this.hiddenIndex = addColumnDetails("hidden", "hidden", objectSchemaInfo);
            this.typeIndex = addColumnDetails("type", "type", objectSchemaInfo);
            this.submittedByIndex = addColumnDetails("submittedBy", "submittedBy", objectSchemaInfo);
            this.familyNotesIndex = addColumnDetails("familyNotes", "familyNotes", objectSchemaInfo);
            this.ratingIndex = addColumnDetails("rating", "rating", objectSchemaInfo);
            this.packagesIndex = addColumnDetails("packages", "packages", objectSchemaInfo);
            this.photosIndex = addColumnDetails("photos", "photos", objectSchemaInfo);
            this.contributorIndex = addColumnDetails("contributor", "contributor", objectSchemaInfo);
            this.commentsIndex = addColumnDetails("comments", "comments", objectSchemaInfo);
            this.nativeSchemaKey = objectSchemaInfo.c();
        }

        /**
         * Copies every index, nativeSchemaKey included, from one GemColumnInfo to another; both
         * arguments are cast without a check, so both must be GemColumnInfo. A column added to the
         * class needs a matching line here, otherwise dst keeps its previous index for that
         * column.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final GemColumnInfo src = (GemColumnInfo) rawSrc;
            final GemColumnInfo dst = (GemColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.titleIndex = src.titleIndex;
            dst.parentIndex = src.parentIndex;
            dst.xIndex = src.xIndex;
            dst.yIndex = src.yIndex;
            dst.scoreCountIndex = src.scoreCountIndex;
            dst.scoreAvgIndex = src.scoreAvgIndex;
            dst.descIndex = src.descIndex;
            dst.accessIndex = src.accessIndex;
            dst.cityIndex = src.cityIndex;
            dst.stateIndex = src.stateIndex;
            dst.familyIndex = src.familyIndex;
            dst.rawDifficulyIndex = src.rawDifficulyIndex;
            dst.hiddenIndex = src.hiddenIndex;
            dst.typeIndex = src.typeIndex;
            dst.submittedByIndex = src.submittedByIndex;
            dst.familyNotesIndex = src.familyNotesIndex;
            dst.ratingIndex = src.ratingIndex;
            dst.packagesIndex = src.packagesIndex;
            dst.photosIndex = src.photosIndex;
            dst.contributorIndex = src.contributorIndex;
            dst.commentsIndex = src.commentsIndex;
            dst.nativeSchemaKey = src.nativeSchemaKey;
        }
    }

    /**
     * Built once when the class is initialised and returned unchanged by
     * getExpectedObjectSchemaInfo; it describes the columns this proxy expects the table to have.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();
    /**
     * Column indexes for this instance's table, taken from the object context in
     * realm$injectObjectContext; every accessor reads its column index from here.
     */
    private GemColumnInfo columnInfo;
    /**
     * Ties this proxy to its realm and row and records whether construction is still in progress,
     * whether default values are accepted and which fields are excluded; every accessor goes
     * through it.
     */
    private ProxyState<Gem> proxyState;
    /**
     * Lazily created wrapper around the "packages" link list, cached after the first getEntries
     * call so later calls return the same RealmList instance; photosList and commentsList below
     * follow the same rule.
     */
    private RealmList<PackageRef> packagesList;
    private RealmList<Photo> photosList;
    private RealmList<Comment> commentsList;


    /**
     * Because proxyState is only assigned in realm$injectObjectContext, that method must already
     * have run when this body executes; the body then marks construction finished on the proxy
     * state.
     */
    GemRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Pulls the realm, row, column info, default-value flag and excluded field names out of the
     * thread-local BaseRealm.objectContext, which the caller must fill with set(...) beforehand,
     * as newProxyInstance and copyOrUpdate do.
     */
    @Override
    public void realm$injectObjectContext(){
        // A second call returns here, so an already bound proxy keeps its first realm, row and
        // column info.
        if (proxyState != null) return;

        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (GemColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<Gem>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Reads the "id" primary key column; like every getter in this class it calls checkIfValid on
     * the realm before touching the row.
     */
    @Override
    @SuppressWarnings("cast")
    public int getRecordId() {
        proxyState.getRealm$realm().checkIfValid();
        // The row value is narrowed to int with a cast, the same pattern used by each int getter
        // here.
        return (int) proxyState.getRow$realm().g(columnInfo.idIndex);
    }

    /**
     * The primary key cannot change once the object exists: outside construction this validates
     * the realm and then throws RealmException, and during construction the call writes nothing,
     * since copy and update hand the id to OsObjectBuilder instead.
     */
    @Override
    public void setRecordId(int value) {
        // Primary Key
        if (!proxyState.isUnderConstruction()) {
            proxyState.getRealm$realm().checkIfValid();
            throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
        }
    }

    /**
     * Returns the "title" column, which the schema declares as not required, so null is a possible
     * result.
     */
    @Override
    public String getName() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().w(columnInfo.titleIndex);
    }

    /**
     * Writes the "title" column in one of two branches. While under construction the write goes
     * through the table with this row's index, but only if the object context accepted default
     * values; afterwards the realm is validated and the write goes through the row. In both
     * branches null takes its own call because the column is nullable, whereas the required string
     * setters throw.
     */
    @Override
    public void setName(String value) {
        if (proxyState.isUnderConstruction()) {
            // With default values refused, as newProxyInstance and copyOrUpdate arrange, the call
            // returns here and the row keeps whatever it already holds.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Table-level writes take the column index, the row index and a trailing true; the
            // same argument shape recurs in each construction branch below.
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().M(columnInfo.titleIndex, row.getIndex(), true);
                return;
            }
            row.getTable().N(columnInfo.titleIndex, row.getIndex(), value, true);
        } else {
            // Validity is checked before writing, so an invalid realm fails before the row is
            // touched.
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().r(columnInfo.titleIndex);
                return;
            }
            proxyState.getRow$realm().a(columnInfo.titleIndex, value);
        }
    }

    /**
     * Follows the "parent" link to an Area. When the row's check on parentIndex is true the result
     * is null; otherwise the value read from that column is used to fetch an Area through the
     * realm, with no excluded fields.
     */
    @Override
    public Area getLocation() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().q(columnInfo.parentIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(Area.class, proxyState.getRow$realm().u(columnInfo.parentIndex), false, Collections.<String>emptyList());
    }

    /**
     * Sets the "parent" link. During construction, unless "parent" is among the excluded fields,
     * an unmanaged Area is first copied into the realm so the link can point at a stored row;
     * outside construction no copy is made and the value goes straight to checkValidObject. Null
     * is handled by its own row call in both branches, without validation.
     */
    @Override
    public void setLocation(Area value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Check valid object & relationship
            if (!proxyState.getExcludeFields$realm().contains("parent")) {
                // When "parent" is excluded, the whole construction branch writes nothing and the
                // stored link is left as it was.
                if (value != null && !(RealmObject.isManaged(value))) {
                    // The cast to Realm requires this proxy to belong to a Realm rather than
                    // another BaseRealm subclass; the managed copy returned by copyToRealm
                    // replaces value and is what gets linked.
                    value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
                }
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.o(columnInfo.parentIndex);
                    return;
                }
                // The target's row index is read through its own proxy state, so value has to be a
                // RealmObjectProxy here, which the copyToRealm step above provides for unmanaged
                // input.
                proxyState.checkValidObject(value);
                row.getTable().K(columnInfo.parentIndex, row.getIndex(), ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex(), true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().o(columnInfo.parentIndex);
                return;
            }
            // Outside construction an unmanaged Area is not copied in, so it reaches
            // checkValidObject as passed.
            proxyState.checkValidObject(value);
            proxyState.getRow$realm().h(columnInfo.parentIndex, ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    /**
     * Reads the "x" column, declared INTEGER, indexed and required, narrowed to int.
     */
    @Override
    @SuppressWarnings("cast")
    public int getScoreCount() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().g(columnInfo.xIndex);
    }

    /**
     * Writes the "x" column; no null branch is needed because the parameter is a primitive and the
     * column is required.
     */
    @Override
    public void setScoreCount(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().L(columnInfo.xIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().j(columnInfo.xIndex, value);
        }
    }

    /**
     * Reads the "y" column, indexed and required like "x".
     */
    @Override
    @SuppressWarnings("cast")
    public int getRating() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().g(columnInfo.yIndex);
    }

    /**
     * Writes "y" with the same construction and validation branches as setScoreCount.
     */
    @Override
    public void setRating(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().L(columnInfo.yIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().j(columnInfo.yIndex, value);
        }
    }

    /**
     * Reads the "scoreCount" column, which unlike "x" and "y" is not indexed.
     */
    @Override
    @SuppressWarnings("cast")
    public int getSortOrder() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().g(columnInfo.scoreCountIndex);
    }

    /**
     * Writes "scoreCount" through the usual construction and validation branches.
     */
    @Override
    public void setSortOrder(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().L(columnInfo.scoreCountIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().j(columnInfo.scoreCountIndex, value);
        }
    }

    /**
     * Reads the required FLOAT column "scoreAvg"; the row value is cast to float before returning.
     */
    @Override
    public float getAverageScore() {
        proxyState.getRealm$realm().checkIfValid();
        return (float) proxyState.getRow$realm().v(columnInfo.scoreAvgIndex);
    }

    /**
     * Writes "scoreAvg"; the float is passed on unchanged in both branches.
     */
    @Override
    public void setAverageScore(float value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().J(columnInfo.scoreAvgIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().c(columnInfo.scoreAvgIndex, value);
        }
    }

    /**
     * Reads the required "desc" column.
     */
    @Override
    public String getAddress() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().w(columnInfo.descIndex);
    }

    /**
     * Writes the required "desc" column: null throws IllegalArgumentException in both branches.
     * During construction the null test runs only after the default-value gate, so a call that is
     * skipped never throws.
     */
    @Override
    public void setAddress(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // The null test comes before any write, so a rejected value leaves the row unchanged.
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'desc' to null.");
            }
            row.getTable().N(columnInfo.descIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'desc' to null.");
            }
            proxyState.getRow$realm().a(columnInfo.descIndex, value);
        }
    }

    /**
     * Reads the nullable "access" column.
     */
    @Override
    public String getSummary() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().w(columnInfo.accessIndex);
    }

    /**
     * Writes "access"; being nullable, null is stored through its own call rather than rejected,
     * mirroring setName.
     */
    @Override
    public void setSummary(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().M(columnInfo.accessIndex, row.getIndex(), true);
                return;
            }
            row.getTable().N(columnInfo.accessIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().r(columnInfo.accessIndex);
                return;
            }
            proxyState.getRow$realm().a(columnInfo.accessIndex, value);
        }
    }

    /**
     * Reads the required "city" column.
     */
    @Override
    public String getLabel() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().w(columnInfo.cityIndex);
    }

    /**
     * Writes the required "city" column; null throws IllegalArgumentException in both branches, as
     * in setAddress.
     */
    @Override
    public void setLabel(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'city' to null.");
            }
            row.getTable().N(columnInfo.cityIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'city' to null.");
            }
            proxyState.getRow$realm().a(columnInfo.cityIndex, value);
        }
    }

    /**
     * Reads the required "state" column.
     */
    @Override
    public String getSubtitle() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().w(columnInfo.stateIndex);
    }

    /**
     * Writes the required "state" column with the same null rejection as setAddress and setLabel.
     */
    @Override
    public void setSubtitle(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'state' to null.");
            }
            row.getTable().N(columnInfo.stateIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'state' to null.");
            }
            proxyState.getRow$realm().a(columnInfo.stateIndex, value);
        }
    }

    /**
     * Reads the required BOOLEAN column "family", cast to boolean.
     */
    @Override
    public boolean isVisited() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().f(columnInfo.familyIndex);
    }

    /**
     * Writes "family"; a primitive boolean needs no null branch.
     */
    @Override
    public void setVisited(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().H(columnInfo.familyIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().e(columnInfo.familyIndex, value);
        }
    }

    /**
     * Reads the "rawDifficuly" column, narrowed to int.
     */
    @Override
    @SuppressWarnings("cast")
    public int getDifficulty() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().g(columnInfo.rawDifficulyIndex);
    }

    /**
     * Writes "rawDifficuly" through the usual construction and validation branches.
     */
    @Override
    public void setDifficulty(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().L(columnInfo.rawDifficulyIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().j(columnInfo.rawDifficulyIndex, value);
        }
    }

    /**
     * Reads the required BOOLEAN column "hidden".
     */
    @Override
    public boolean isFound() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().f(columnInfo.hiddenIndex);
    }

    /**
     * Writes "hidden" the same way setVisited writes "family".
     */
    @Override
    public void setFound(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().H(columnInfo.hiddenIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().e(columnInfo.hiddenIndex, value);
        }
    }

    /**
     * Reads the nullable "type" column.
     */
    @Override
    public String getHint() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().w(columnInfo.typeIndex);
    }

    /**
     * Writes "type", storing null through its own call like the other nullable string columns.
     */
    @Override
    public void setHint(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().M(columnInfo.typeIndex, row.getIndex(), true);
                return;
            }
            row.getTable().N(columnInfo.typeIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().r(columnInfo.typeIndex);
                return;
            }
            proxyState.getRow$realm().a(columnInfo.typeIndex, value);
        }
    }

    /**
     * Reads the required "submittedBy" column.
     */
    @Override
    public String getDescription() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().w(columnInfo.submittedByIndex);
    }

    /**
     * Writes "submittedBy"; null throws IllegalArgumentException whose message names the column,
     * not this accessor.
     */
    @Override
    public void setDescription(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'submittedBy' to null.");
            }
            row.getTable().N(columnInfo.submittedByIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'submittedBy' to null.");
            }
            proxyState.getRow$realm().a(columnInfo.submittedByIndex, value);
        }
    }

    /**
     * Reads the nullable "familyNotes" column.
     */
    @Override
    public String getNotes() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().w(columnInfo.familyNotesIndex);
    }

    /**
     * Writes "familyNotes", accepting null through its own call.
     */
    @Override
    public void setNotes(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().M(columnInfo.familyNotesIndex, row.getIndex(), true);
                return;
            }
            row.getTable().N(columnInfo.familyNotesIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().r(columnInfo.familyNotesIndex);
                return;
            }
            proxyState.getRow$realm().a(columnInfo.familyNotesIndex, value);
        }
    }

    /**
     * Reads the indexed, required "rating" column; getRating reads "y", not this column.
     */
    @Override
    @SuppressWarnings("cast")
    public int getTotalVisits() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().g(columnInfo.ratingIndex);
    }

    /**
     * Writes "rating" through the usual construction and validation branches.
     */
    @Override
    public void setTotalVisits(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().L(columnInfo.ratingIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().j(columnInfo.ratingIndex, value);
        }
    }

    /**
     * Returns the "packages" link list. The first call wraps the row's list for packagesIndex in a
     * RealmList tied to this realm and caches it, so later calls skip the row lookup; the validity
     * check still runs on each call.
     */
    @Override
    public RealmList<PackageRef> getEntries() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (packagesList != null) {
            return packagesList;
        } else {
            OsList osList = proxyState.getRow$realm().i(columnInfo.packagesIndex);
            packagesList = new RealmList<PackageRef>(PackageRef.class, osList, proxyState.getRealm$realm());
            return packagesList;
        }
    }

    /**
     * Replaces the contents of the "packages" list. During construction the call is dropped when
     * default values are refused or "packages" is excluded, and an unmanaged list is rebuilt with
     * each unmanaged element copied into the realm. The stored list is then rewritten either in
     * place or by emptying and refilling it, depending on whether the sizes match.
     */
    @Override
    public void setEntries(RealmList<PackageRef> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // An excluded field is left untouched, so a caller that passes an exclude list keeps
            // the stored list as it is.
            if (proxyState.getExcludeFields$realm().contains("packages")) {
                return;
            }
            // Converting unmanaged list to managed
            boolean changeable = value == null || value.isManaged();
            // A null or already managed list is used as given; otherwise a fresh list is built in
            // the same order, keeping null and managed items and swapping each unmanaged item for
            // the managed copy from copyToRealm.
            if (!changeable) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<PackageRef> original = value;
                value = new RealmList<PackageRef>();
                for (PackageRef item : original) {
                    // A null element is kept as null here, so the conversion does not drop
                    // entries.
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        // Both branches meet here, so outside construction an unmanaged list reaches this point
        // without any conversion.
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().i(columnInfo.packagesIndex);
        // For lists of equal lengths we'll re-set objects otherwise we'll clear and insert
        if (value != null && value.size() == osList.J()) {
            // Same-size case, for example three items against a stored list of three: positions 0,
            // 1 and 2 are overwritten in place, one call per index, with no removal step.
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                PackageRef linkedObject = value.get(i);
                // Each element must pass checkValidObject before its row index is taken from its
                // proxy state.
                proxyState.checkValidObject(linkedObject);
                osList.H(i, ((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // Size mismatch or null: the stored list is emptied first, so, for example, two items
            // over a stored list of five leave exactly two entries, appended in order.
            osList.z();
            // A null value leaves the list empty after the clear above.
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                PackageRef linkedObject = value.get(i);
                // Appending follows the order of value, so the stored list ends up in the same
                // order as the argument.
                proxyState.checkValidObject(linkedObject);
                osList.h(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Returns the "photos" link list, created once and cached in photosList, with the same rules
     * as getEntries.
     */
    @Override
    public RealmList<Photo> getReviews() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (photosList != null) {
            return photosList;
        } else {
            OsList osList = proxyState.getRow$realm().i(columnInfo.photosIndex);
            photosList = new RealmList<Photo>(Photo.class, osList, proxyState.getRealm$realm());
            return photosList;
        }
    }

    /**
     * Replaces the "photos" list; the steps match setEntries, with "photos" as the excluded field
     * name checked during construction.
     */
    @Override
    public void setReviews(RealmList<Photo> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("photos")) {
                return;
            }
            // Converting unmanaged list to managed
            boolean changeable = value == null || value.isManaged();
            if (!changeable) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<Photo> original = value;
                value = new RealmList<Photo>();
                for (Photo item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().i(columnInfo.photosIndex);
        // For lists of equal lengths we'll re-set objects otherwise we'll clear and insert
        if (value != null && value.size() == osList.J()) {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                Photo linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.H(i, ((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            osList.z();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                Photo linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.h(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Follows the "contributor" link to an ApUser, returning null when the row's check on
     * contributorIndex is true, as getLocation does for "parent".
     */
    @Override
    public ApUser getCreator() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().q(columnInfo.contributorIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(ApUser.class, proxyState.getRow$realm().u(columnInfo.contributorIndex), false, Collections.<String>emptyList());
    }

    /**
     * Sets the "contributor" link with the same rules as setLocation: unmanaged values are copied
     * in only during construction, and outside construction the value goes straight to
     * checkValidObject.
     */
    @Override
    public void setCreator(ApUser value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Check valid object & relationship
            if (!proxyState.getExcludeFields$realm().contains("contributor")) {
                if (value != null && !(RealmObject.isManaged(value))) {
                    value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
                }
                final Row row = proxyState.getRow$realm();
                if (value == null) {
                    row.o(columnInfo.contributorIndex);
                    return;
                }
                proxyState.checkValidObject(value);
                row.getTable().K(columnInfo.contributorIndex, row.getIndex(), ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex(), true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().o(columnInfo.contributorIndex);
                return;
            }
            proxyState.checkValidObject(value);
            proxyState.getRow$realm().h(columnInfo.contributorIndex, ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    /**
     * Returns the "comments" link list, cached in commentsList after the first call.
     */
    @Override
    public RealmList<Comment> getCheckins() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (commentsList != null) {
            return commentsList;
        } else {
            OsList osList = proxyState.getRow$realm().i(columnInfo.commentsIndex);
            commentsList = new RealmList<Comment>(Comment.class, osList, proxyState.getRealm$realm());
            return commentsList;
        }
    }

    /**
     * Replaces the "comments" list, following setEntries step for step with "comments" as the
     * excluded field name.
     */
    @Override
    public void setCheckins(RealmList<Comment> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("comments")) {
                return;
            }
            // Converting unmanaged list to managed
            boolean changeable = value == null || value.isManaged();
            if (!changeable) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<Comment> original = value;
                value = new RealmList<Comment>();
                for (Comment item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().i(columnInfo.commentsIndex);
        // For lists of equal lengths we'll re-set objects otherwise we'll clear and insert
        if (value != null && value.size() == osList.J()) {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                Comment linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.H(i, ((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            osList.z();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                Comment linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.h(((RealmObjectProxy)linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Describes the 22 persisted properties of the "Gem" class. The three booleans after each type
     * are primary key, indexed and required, so "id" is the only primary key, and "title",
     * "access", "type" and "familyNotes" are the nullable strings; the setters follow these flags,
     * throwing on null for the required string columns.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("Gem", 22, 0);
        // Flagged as primary key, indexed and required, matching the rule in setRecordId that the
        // id cannot change after creation.
        builder.addPersistedProperty("id", RealmFieldType.INTEGER, true, true, true);
        // Indexed but not required, which is why setName has a null branch instead of throwing.
        builder.addPersistedProperty("title", RealmFieldType.STRING, false, true, false);
        // Link properties take no flags; "parent" and "contributor" are single links to Area and
        // ApUser, and "packages", "photos" and "comments" are lists naming their target classes.
        builder.addPersistedLinkProperty("parent", RealmFieldType.OBJECT, "Area");
        // "x", "y" and "rating" are the indexed numeric columns; "scoreCount", "scoreAvg" and
        // "rawDifficuly" are not indexed.
        builder.addPersistedProperty("x", RealmFieldType.INTEGER, false, true, true);
        builder.addPersistedProperty("y", RealmFieldType.INTEGER, false, true, true);
        builder.addPersistedProperty("scoreCount", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("scoreAvg", RealmFieldType.FLOAT, false, false, true);
        builder.addPersistedProperty("desc", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("access", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("city", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("state", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("family", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("rawDifficuly", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("hidden", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("type", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("submittedBy", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("familyNotes", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("rating", RealmFieldType.INTEGER, false, true, true);
        builder.addPersistedLinkProperty("packages", RealmFieldType.LIST, "PackageRef");
        builder.addPersistedLinkProperty("photos", RealmFieldType.LIST, "Photo");
        builder.addPersistedLinkProperty("contributor", RealmFieldType.OBJECT, "ApUser");
        builder.addPersistedLinkProperty("comments", RealmFieldType.LIST, "Comment");
        return builder.build();
    }

    /**
     * Returns the shared schema description built once at class initialisation.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Resolves column indexes for the given schema by building a new GemColumnInfo on each call.
     */
    public static GemColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new GemColumnInfo(schemaInfo);
    }

    /**
     * Creates a proxy bound to an existing row. The thread-local context is filled first because
     * realm$injectObjectContext reads from it, and default values are refused so any setter that
     * runs while under construction returns without writing; clearing the context afterwards stops
     * the next object built on this thread from picking up this row.
     */
    private static GemRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(Gem.class), false, Collections.<String>emptyList());
        GemRealmProxy proxyObject = new GemRealmProxy();
        objectContext.clear();
        return proxyObject;
    }

    /**
     * Inserts a new Gem row from any Gem, managed elsewhere or not. Scalar columns go into an
     * OsObjectBuilder, the row is created, and the new proxy is cached against the source object
     * before links are followed; each link target is taken from the cache when present, otherwise
     * handed to its own class's copyOrUpdate along with update, cache and flags.
     */
    public static Gem copy(Realm realm, GemColumnInfo columnInfo, Gem object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A source already copied in this pass returns its earlier copy, so one Gem reached twice
        // maps to one row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Gem) cachedRealmObject;
        }
        Table table = realm.getTable(Gem.class);
        // The builder gets the table, nativeSchemaKey and the import flags, then collects the
        // scalar values below in column order.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.nativeSchemaKey, flags);

        // Add all non-"object reference" fields
        builder.U(columnInfo.idIndex, object.getRecordId());
        // Each getter fills the column of its underlying name, for example getName into titleIndex
        // and getScoreCount into xIndex; link and list columns wait until the row exists.
        builder.j0(columnInfo.titleIndex, object.getName());
        builder.U(columnInfo.xIndex, object.getScoreCount());
        builder.U(columnInfo.yIndex, object.getRating());
        builder.U(columnInfo.scoreCountIndex, object.getSortOrder());
        builder.T(columnInfo.scoreAvgIndex, object.getAverageScore());
        builder.j0(columnInfo.descIndex, object.getAddress());
        builder.j0(columnInfo.accessIndex, object.getSummary());
        builder.j0(columnInfo.cityIndex, object.getLabel());
        builder.j0(columnInfo.stateIndex, object.getSubtitle());
        builder.y(columnInfo.familyIndex, object.isVisited());
        builder.U(columnInfo.rawDifficulyIndex, object.getDifficulty());
        builder.y(columnInfo.hiddenIndex, object.isFound());
        builder.j0(columnInfo.typeIndex, object.getHint());
        builder.j0(columnInfo.submittedByIndex, object.getDescription());
        builder.j0(columnInfo.familyNotesIndex, object.getNotes());
        builder.U(columnInfo.ratingIndex, object.getTotalVisits());

        // Create the underlying object and cache it before setting any object/objectlist references
        // This will allow us to break any circular dependencies by using the object cache.
        Row row = builder.t0();
        // The proxy for the new row comes from newProxyInstance, whose constructor calls
        // setConstructionFinished before the link setters below run.
        GemRealmProxy realmObject = newProxyInstance(realm, row);
        // Any later copyOrUpdate call in this pass that reaches the same source Gem finds this
        // proxy in the cache and returns it instead of inserting a second row.
        cache.put(object, realmObject);

        // A null location goes through the setter's null branch; a cached Area is linked directly;
        // otherwise AreaRealmProxy.copyOrUpdate is called with the same update flag, cache and
        // flags, and its result is linked.
        Area locationObj = object.getLocation();
        if (locationObj == null) {
            realmObject.setLocation(null);
        } else {
            Area cachelocation = (Area) cache.get(locationObj);
            if (cachelocation != null) {
                realmObject.setLocation(cachelocation);
            } else {
                realmObject.setLocation(AreaRealmProxy.copyOrUpdate(realm, (AreaRealmProxy.AreaColumnInfo) realm.getSchema().getColumnInfo(Area.class), locationObj, update, cache, flags));
            }
        }

        // A null source list leaves the new row's list untouched; otherwise the managed list is
        // cleared and filled in source order, each element resolved through the cache or
        // PackageRefRealmProxy.copyOrUpdate.
        RealmList<PackageRef> entriesList = object.getEntries();
        if (entriesList != null) {
            RealmList<PackageRef> entriesRealmList = realmObject.getEntries();
            // Clearing first means the list ends with exactly the source elements in their
            // original order.
            entriesRealmList.clear();
            for (int i = 0; i < entriesList.size(); i++) {
                PackageRef entriesItem = entriesList.get(i);
                PackageRef cacheentries = (PackageRef) cache.get(entriesItem);
                if (cacheentries != null) {
                    entriesRealmList.add(cacheentries);
                } else {
                    entriesRealmList.add(PackageRefRealmProxy.copyOrUpdate(realm, (PackageRefRealmProxy.PackageRefColumnInfo) realm.getSchema().getColumnInfo(PackageRef.class), entriesItem, update, cache, flags));
                }
            }
        }

        // Photos follow the same cache-or-copy steps, through PhotoProxy.copyOrUpdate.
        RealmList<Photo> reviewsList = object.getReviews();
        if (reviewsList != null) {
            RealmList<Photo> reviewsRealmList = realmObject.getReviews();
            reviewsRealmList.clear();
            for (int i = 0; i < reviewsList.size(); i++) {
                Photo reviewsItem = reviewsList.get(i);
                Photo cachereviews = (Photo) cache.get(reviewsItem);
                if (cachereviews != null) {
                    reviewsRealmList.add(cachereviews);
                } else {
                    reviewsRealmList.add(PhotoProxy.copyOrUpdate(realm, (PhotoProxy.PhotoColumnInfo) realm.getSchema().getColumnInfo(Photo.class), reviewsItem, update, cache, flags));
                }
            }
        }

        // The creator link resolves like the location: null, a cached ApUser, or
        // ApUserRealmProxy.copyOrUpdate.
        ApUser creatorObj = object.getCreator();
        if (creatorObj == null) {
            realmObject.setCreator(null);
        } else {
            ApUser cachecontributor = (ApUser) cache.get(creatorObj);
            if (cachecontributor != null) {
                realmObject.setCreator(cachecontributor);
            } else {
                realmObject.setCreator(ApUserRealmProxy.copyOrUpdate(realm, (ApUserRealmProxy.ApUserColumnInfo) realm.getSchema().getColumnInfo(ApUser.class), creatorObj, update, cache, flags));
            }
        }

        // Comments are copied like the other lists, through CommentRealmProxy.copyOrUpdate.
        RealmList<Comment> checkinsList = object.getCheckins();
        if (checkinsList != null) {
            RealmList<Comment> checkinsRealmList = realmObject.getCheckins();
            checkinsRealmList.clear();
            for (int i = 0; i < checkinsList.size(); i++) {
                Comment checkinsItem = checkinsList.get(i);
                Comment cachecomments = (Comment) cache.get(checkinsItem);
                if (cachecomments != null) {
                    checkinsRealmList.add(cachecomments);
                } else {
                    checkinsRealmList.add(CommentRealmProxy.copyOrUpdate(realm, (CommentRealmProxy.CommentColumnInfo) realm.getSchema().getColumnInfo(Comment.class), checkinsItem, update, cache, flags));
                }
            }
        }

        // Returns the new managed proxy, already registered in the cache under the source object.
        return realmObject;
    }

    /**
     * Entry point for storing a Gem. A proxy already in a realm on this thread with the same path
     * is returned untouched, and one from another thread is rejected. Otherwise the cache is
     * consulted; when update is true and a row with the same id exists, that row is bound to a new
     * proxy and overwritten by update, and in every other case copy inserts a new row.
     */
    public static Gem copyOrUpdate(Realm realm, GemColumnInfo columnInfo, Gem object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                // Realm objects are confined to their thread, so a proxy from another thread
                // throws IllegalArgumentException before any copy is tried.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                            " threads cannot be copied into this Realm instance.");
                }
                // Same thread and same file path means the object already lives in this realm, so
                // nothing is copied; a different path falls through and is copied.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext contextScope = BaseRealm.objectContext.get();
        // The context fetched above is only used in the update branch below; a cache hit returns
        // before it is touched.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Gem) cachedRealmObject;
        }

        Gem realmObject = null;
        // With update false the primary key lookup is skipped and copy runs regardless of whether
        // a row with the same id exists.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(Gem.class);
            // The table is searched for the source id in the primary key column; -1 means no
            // match, so, for example, an id with no stored row sends the object to copy instead.
            long pkColumnIndex = table.h(columnInfo.idIndex, object.getRecordId());
            if (pkColumnIndex == -1L) {
                canUpdate = false;
            } else {
                try {
                    // The found row is bound to a new proxy through the thread-local context with
                    // default values refused, and the proxy is cached before update runs, so
                    // linked objects that lead back to this Gem reuse it.
                    contextScope.set(realm, table.u(pkColumnIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new GemRealmProxy();
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    // clear runs in finally, so a failed construction does not leave this row in
                    // the thread's context for the next proxy.
                    contextScope.clear();
                }
            }
        }

        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Builds an unmanaged Gem holding the values of a managed one, following links down to
     * maxDepth. Linked objects are detached at currentDepth + 1, so with maxDepth 0 the scalars
     * are filled, the three lists are set to null, and the location and creator calls receive
     * depth 1, above the limit.
     */
    public static Gem createDetachedCopy(Gem realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Past the depth limit or for a null source the result is null, so a Gem linked beyond
        // maxDepth appears as null in its parent's copy.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // Check if object is already cached
        // Reuse cached object or recreate it because it was encountered at a lower depth.
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        Gem unmanagedObject;
        // The cache maps each managed object to its copy and the shallowest depth it was filled
        // at. A hit at the same or a deeper depth reuses the copy as is; a hit at a shallower
        // depth, for example first met at depth 2 and now at 1, records depth 1 and refills the
        // same object so its links reach one level further.
        if (cachedObject != null) {
            // Reuse object
            unmanagedObject = (Gem) cachedObject.object;
            if (currentDepth >= cachedObject.minDepth) {
                return unmanagedObject;
            }
            // Reset min depth
            cachedObject.minDepth = currentDepth;

        } else {
            // Create new object
            unmanagedObject = new Gem();
            // Put the new object in the cache before the population of its fields start.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        // Scalars are copied through Gem's own setters, which act on the plain object created
        // above rather than on this proxy.
        unmanagedObject.setRecordId(realmObject.getRecordId());
        unmanagedObject.setName(realmObject.getName());
        // The location is detached one level deeper, sharing the same cache so an Area met twice
        // yields one copy.
        unmanagedObject.setLocation(AreaRealmProxy.createDetachedCopy(realmObject.getLocation(), currentDepth + 1, maxDepth, cache));
        unmanagedObject.setScoreCount(realmObject.getScoreCount());
        unmanagedObject.setRating(realmObject.getRating());
        unmanagedObject.setSortOrder(realmObject.getSortOrder());
        unmanagedObject.setAverageScore(realmObject.getAverageScore());
        unmanagedObject.setAddress(realmObject.getAddress());
        unmanagedObject.setSummary(realmObject.getSummary());
        unmanagedObject.setLabel(realmObject.getLabel());
        unmanagedObject.setSubtitle(realmObject.getSubtitle());
        unmanagedObject.setVisited(realmObject.isVisited());
        unmanagedObject.setDifficulty(realmObject.getDifficulty());
        unmanagedObject.setFound(realmObject.isFound());
        unmanagedObject.setHint(realmObject.getHint());
        unmanagedObject.setDescription(realmObject.getDescription());
        unmanagedObject.setNotes(realmObject.getNotes());
        unmanagedObject.setTotalVisits(realmObject.getTotalVisits());

        // At the depth limit the lists are set to null rather than emptied; below it a new
        // unmanaged list is attached and then filled with each element detached at nextDepth.
        if (currentDepth == maxDepth) {
            unmanagedObject.setEntries(null);
        } else {
            RealmList<PackageRef> managedentriesList = realmObject.getEntries();
            RealmList<PackageRef> unmanagedentriesList = new RealmList<PackageRef>();
            unmanagedObject.setEntries(unmanagedentriesList);
            int nextDepth = currentDepth + 1;
            int size = managedentriesList.size();
            for (int i = 0; i < size; i++) {
                // Each detached element is added in the managed list's order, sharing the same
                // cache as every other link.
                PackageRef item = PackageRefRealmProxy.createDetachedCopy(managedentriesList.get(i), nextDepth, maxDepth, cache);
                unmanagedentriesList.add(item);
            }
        }

        if (currentDepth == maxDepth) {
            unmanagedObject.setReviews(null);
        } else {
            RealmList<Photo> managedreviewsList = realmObject.getReviews();
            RealmList<Photo> unmanagedreviewsList = new RealmList<Photo>();
            unmanagedObject.setReviews(unmanagedreviewsList);
            int nextDepth = currentDepth + 1;
            int size = managedreviewsList.size();
            for (int i = 0; i < size; i++) {
                Photo item = PhotoProxy.createDetachedCopy(managedreviewsList.get(i), nextDepth, maxDepth, cache);
                unmanagedreviewsList.add(item);
            }
        }

        // The creator link gets the same treatment as the location, detached at currentDepth + 1.
        unmanagedObject.setCreator(ApUserRealmProxy.createDetachedCopy(realmObject.getCreator(), currentDepth + 1, maxDepth, cache));

        if (currentDepth == maxDepth) {
            unmanagedObject.setCheckins(null);
        } else {
            RealmList<Comment> managedcheckinsList = realmObject.getCheckins();
            RealmList<Comment> unmanagedcheckinsList = new RealmList<Comment>();
            unmanagedObject.setCheckins(unmanagedcheckinsList);
            int nextDepth = currentDepth + 1;
            int size = managedcheckinsList.size();
            for (int i = 0; i < size; i++) {
                Comment item = CommentRealmProxy.createDetachedCopy(managedcheckinsList.get(i), nextDepth, maxDepth, cache);
                unmanagedcheckinsList.add(item);
            }
        }

        // Returns the copy, which is also held in the cache for this managed object.
        return unmanagedObject;
    }

    /**
     * Overwrites the row behind realmObject with every field of newObject. Unlike copy, links and
     * lists are also collected into the builder: a null link is passed as a null entry, a null
     * list becomes an empty list, and each linked object is resolved through the cache or its
     * class's copyOrUpdate with true as the update flag.
     */
    static Gem update(Realm realm, GemColumnInfo columnInfo, Gem realmObject, Gem newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        Table table = realm.getTable(Gem.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.nativeSchemaKey, flags);
        // The id is written with the other values even though it is the primary key; it is the
        // same id copyOrUpdate used to find this row.
        builder.U(columnInfo.idIndex, newObject.getRecordId());
        builder.j0(columnInfo.titleIndex, newObject.getName());

        Area locationObj = newObject.getLocation();
        if (locationObj == null) {
            builder.b0(columnInfo.parentIndex);
        } else {
            Area cachelocation = (Area) cache.get(locationObj);
            if (cachelocation != null) {
                builder.e0(columnInfo.parentIndex, cachelocation);
            } else {
                // Nested objects are passed true for update; update is only reached from
                // copyOrUpdate when its own update flag was true, so the flag carries through
                // unchanged.
                builder.e0(columnInfo.parentIndex, AreaRealmProxy.copyOrUpdate(realm, (AreaRealmProxy.AreaColumnInfo) realm.getSchema().getColumnInfo(Area.class), locationObj, true, cache, flags));
            }
        }

        // The scalar columns follow in the same order copy uses.
        builder.U(columnInfo.xIndex, newObject.getScoreCount());
        builder.U(columnInfo.yIndex, newObject.getRating());
        builder.U(columnInfo.scoreCountIndex, newObject.getSortOrder());
        builder.T(columnInfo.scoreAvgIndex, newObject.getAverageScore());
        builder.j0(columnInfo.descIndex, newObject.getAddress());
        builder.j0(columnInfo.accessIndex, newObject.getSummary());
        builder.j0(columnInfo.cityIndex, newObject.getLabel());
        builder.j0(columnInfo.stateIndex, newObject.getSubtitle());
        builder.y(columnInfo.familyIndex, newObject.isVisited());
        builder.U(columnInfo.rawDifficulyIndex, newObject.getDifficulty());
        builder.y(columnInfo.hiddenIndex, newObject.isFound());
        builder.j0(columnInfo.typeIndex, newObject.getHint());
        builder.j0(columnInfo.submittedByIndex, newObject.getDescription());
        builder.j0(columnInfo.familyNotesIndex, newObject.getNotes());
        builder.U(columnInfo.ratingIndex, newObject.getTotalVisits());

        // The replacement list is gathered in a new RealmList of resolved elements and handed to
        // the builder for packagesIndex.
        RealmList<PackageRef> entriesList = newObject.getEntries();
        if (entriesList != null) {
            RealmList<PackageRef> entriesRealmList = new RealmList<PackageRef>();
            for (int i = 0; i < entriesList.size(); i++) {
                PackageRef entriesItem = entriesList.get(i);
                PackageRef cacheentries = (PackageRef) cache.get(entriesItem);
                if (cacheentries != null) {
                    entriesRealmList.add(cacheentries);
                } else {
                    entriesRealmList.add(PackageRefRealmProxy.copyOrUpdate(realm, (PackageRefRealmProxy.PackageRefColumnInfo) realm.getSchema().getColumnInfo(PackageRef.class), entriesItem, true, cache, flags));
                }
            }
            builder.f0(columnInfo.packagesIndex, entriesRealmList);
        } else {
            // A null source list is sent to the builder as an empty list rather than skipped.
            builder.f0(columnInfo.packagesIndex, new RealmList<PackageRef>());
        }

        RealmList<Photo> reviewsList = newObject.getReviews();
        if (reviewsList != null) {
            RealmList<Photo> reviewsRealmList = new RealmList<Photo>();
            for (int i = 0; i < reviewsList.size(); i++) {
                Photo reviewsItem = reviewsList.get(i);
                Photo cachereviews = (Photo) cache.get(reviewsItem);
                if (cachereviews != null) {
                    reviewsRealmList.add(cachereviews);
                } else {
                    reviewsRealmList.add(PhotoProxy.copyOrUpdate(realm, (PhotoProxy.PhotoColumnInfo) realm.getSchema().getColumnInfo(Photo.class), reviewsItem, true, cache, flags));
                }
            }
            builder.f0(columnInfo.photosIndex, reviewsRealmList);
        } else {
            builder.f0(columnInfo.photosIndex, new RealmList<Photo>());
        }

        // The creator link is resolved like the location, with null sent as the builder's null
        // entry for contributorIndex.
        ApUser creatorObj = newObject.getCreator();
        if (creatorObj == null) {
            builder.b0(columnInfo.contributorIndex);
        } else {
            ApUser cachecontributor = (ApUser) cache.get(creatorObj);
            if (cachecontributor != null) {
                builder.e0(columnInfo.contributorIndex, cachecontributor);
            } else {
                builder.e0(columnInfo.contributorIndex, ApUserRealmProxy.copyOrUpdate(realm, (ApUserRealmProxy.ApUserColumnInfo) realm.getSchema().getColumnInfo(ApUser.class), creatorObj, true, cache, flags));
            }
        }

        RealmList<Comment> checkinsList = newObject.getCheckins();
        if (checkinsList != null) {
            RealmList<Comment> checkinsRealmList = new RealmList<Comment>();
            for (int i = 0; i < checkinsList.size(); i++) {
                Comment checkinsItem = checkinsList.get(i);
                Comment cachecomments = (Comment) cache.get(checkinsItem);
                if (cachecomments != null) {
                    checkinsRealmList.add(cachecomments);
                } else {
                    checkinsRealmList.add(CommentRealmProxy.copyOrUpdate(realm, (CommentRealmProxy.CommentColumnInfo) realm.getSchema().getColumnInfo(Comment.class), checkinsItem, true, cache, flags));
                }
            }
            builder.f0(columnInfo.commentsIndex, checkinsRealmList);
        } else {
            builder.f0(columnInfo.commentsIndex, new RealmList<Comment>());
        }

        // The builder's final call comes after every column has been added; realmObject itself is
        // not modified in this method and is returned as the proxy copyOrUpdate bound to the row.
        builder.u0();
        return realmObject;
    }

    /**
     * Two proxies are equal when they share class, realm path, table name and row index, so
     * equality follows the stored row rather than field values; a plain unmanaged Gem fails the
     * class check below.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is compared rather than using instanceof, so only another GemRealmProxy can
        // match.
        if (o == null || getClass() != o.getClass()) return false;
        GemRealmProxy aGem = (GemRealmProxy)o;

        final BaseRealm realm = proxyState.getRealm$realm();
        final BaseRealm otherRealm = aGem.proxyState.getRealm$realm();
        String path = realm.getPath();
        String otherPath = otherRealm.getPath();
        // Two null paths count as equal; otherwise String.equals decides.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().r();
        String otherTableName = aGem.proxyState.getRow$realm().getTable().r();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // With path and table equal, the row index is the deciding value.
        return proxyState.getRow$realm().getIndex() == aGem.proxyState.getRow$realm().getIndex();
    }

    /**
     * Combines the same three values equals compares, starting from 17 and multiplying by 31 per
     * value, so equal proxies hash alike.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().r();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The 64-bit row index is folded by XOR of its high and low halves; for example, row index
        // 5 contributes 5, since its high half is 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Produces a debug string listing each column by its stored name in schema order, or "Invalid
     * object" when the object is no longer valid, in which case no column is read.
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Gem = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(getRecordId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{title:");
        // Nullable strings print the text "null" when absent, while the required strings are
        // appended directly.
        stringBuilder.append(getName() != null ? getName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{parent:");
        // Links print only the target class name or "null", so the output never descends into
        // linked objects.
        stringBuilder.append(getLocation() != null ? "Area" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{x:");
        stringBuilder.append(getScoreCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{y:");
        stringBuilder.append(getRating());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{scoreCount:");
        stringBuilder.append(getSortOrder());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{scoreAvg:");
        stringBuilder.append(getAverageScore());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{desc:");
        // The required strings desc, city, state and submittedBy are appended without a null test;
        // StringBuilder would print "null" for them as well.
        stringBuilder.append(getAddress());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{access:");
        stringBuilder.append(getSummary() != null ? getSummary() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{city:");
        stringBuilder.append(getLabel());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{state:");
        stringBuilder.append(getSubtitle());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{family:");
        stringBuilder.append(isVisited());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{rawDifficuly:");
        stringBuilder.append(getDifficulty());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{hidden:");
        stringBuilder.append(isFound());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{type:");
        stringBuilder.append(getHint() != null ? getHint() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{submittedBy:");
        stringBuilder.append(getDescription());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{familyNotes:");
        stringBuilder.append(getNotes() != null ? getNotes() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{rating:");
        stringBuilder.append(getTotalVisits());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{packages:");
        // Lists print only their size, for example "RealmList<PackageRef>[3]" for three entries.
        stringBuilder.append("RealmList<PackageRef>[").append(getEntries().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{photos:");
        stringBuilder.append("RealmList<Photo>[").append(getReviews().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{contributor:");
        stringBuilder.append(getCreator() != null ? "ApUser" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{comments:");
        stringBuilder.append("RealmList<Comment>[").append(getCheckins().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
