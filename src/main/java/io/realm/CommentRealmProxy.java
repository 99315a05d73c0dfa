/*
 * Maps the Comment model onto one row of a Realm table: each proxy reads and writes the row's id,
 * comment text, date, user link and float rating through column indexes held in CommentColumnInfo.
 * Static copyOrUpdate decides how an incoming Comment enters a Realm: return it as is when the
 * same Realm already manages it, reuse a proxy from the shared cache, overwrite the row found by
 * its id through update, or insert a new row through copy. A proxy is bound to its row through a
 * thread-local object context that is set just before the constructor runs and cleared just after,
 * and realm$injectObjectContext reads that context. The cache map passed through every step makes
 * each source object, and each linked user, be copied only once per call.
 */
package io.realm;

import io.realm.exceptions.RealmException;
import io.realm.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;
import model.ApUser;
import model.Comment;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public class CommentRealmProxy extends Comment
        implements RealmObjectProxy {

    /**
     * Built once when the class loads; getExpectedObjectSchemaInfo hands out this same instance
     * each time.
     */
    private static final OsObjectSchemaInfo SCHEMA_INFO = buildSchemaInfo();
    /**
     * Null until realm$injectObjectContext runs; every getter and setter dereferences it, so it
     * must be set before any of them is used.
     */
    private ProxyState<Comment> proxyState;
    /**
     * Column indexes for the Comment table, taken from the object context at injection time.
     */
    private CommentColumnInfo columnInfo;

    /**
     * Package-private and only reached while a thread-local object context is set; proxyState must
     * already be filled by then, and after this call the setters take their normal,
     * non-construction branch.
     */
    CommentRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Inserts a new row from the comment's scalar fields, then links its user. The new proxy is
     * cached before the user is handled, so a link chain that leads back to this comment finds it
     * instead of copying it again. A null user clears the link, a cached user is linked directly,
     * and any other user goes through ApUserRealmProxy.copyOrUpdate with the same update flag.
     */
    public static Comment copy(Realm realm, CommentColumnInfo columnInfo, Comment comment, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(comment);
        if (cachedRealmObject != null) {
            return (Comment)cachedRealmObject;
        }
        Comment source = comment;
        Table table = realm.getTable(Comment.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);
        // Only the scalars go through the builder; the user link is set on the created proxy
        // below.
        builder.addInteger(columnInfo.idIndex, source.getId());
        builder.addString(columnInfo.commentIndex, source.getComment());
        builder.addDate(columnInfo.dateIndex, source.getDate());
        builder.addFloat(columnInfo.userRatingIndex, source.getUserRating());
        CommentRealmProxy realmObject = CommentRealmProxy.createRealmProxy(realm, builder.createNewObject());
        cache.put(comment, realmObject);
        ApUser userObj = comment.getUser();
        if (userObj == null) {
            realmObject.setUser(null);
        }
        else {
            ApUser cacheuser = (ApUser) cache.get(userObj);
            if (cacheuser != null) {
                realmObject.setUser(cacheuser);
            } else {
                realmObject.setUser(ApUserRealmProxy.copyOrUpdate(realm, (ApUserRealmProxy.ApUserColumnInfo) realm.getSchema().getColumnInfo(ApUser.class), userObj, update, cache, flags));
            }
        }
        return realmObject;
    }

    /**
     * Same-thread objects already managed by a Realm on this path come back unchanged; a managed
     * object from another thread raises IllegalArgumentException. With update true the id primary
     * key is looked up: a hit wraps that row in a proxy and overwrites it through update, a miss
     * falls back to copy as an insert. Example: update true and id 7 stored at row 3 yields a
     * proxy on row 3 whose columns are replaced by object's values.
     */
    public static Comment copyOrUpdate(Realm realm, CommentColumnInfo columnInfo, Comment object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                // The thread check comes before the path check, so an object from the same file
                // but another thread is still rejected.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // Same thread but another file: fall through and copy the values into this Realm.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext contextScope = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Comment)cachedRealmObject;
        }
        Comment realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(Comment.class);
            long pkColumnIndex = table.findFirstLong(columnInfo.idIndex, object.getId());
            // findFirstLong returns -1 when no row holds this id, so the call turns into an
            // insert.
            if (pkColumnIndex == -1) {
                canUpdate = false;
            } else {
                try {
                    // The constructor binds to whatever row the context holds; the finally clear
                    // keeps that row from reaching the next proxy built on this thread.
                    contextScope.set(realm, table.getUncheckedRow(pkColumnIndex), columnInfo, false, Collections.emptyList());
                    realmObject = new CommentRealmProxy();
                    // Cached before update runs so nested copies that reach this comment again
                    // reuse this proxy.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    contextScope.clear();
                }
            }
        }
        return canUpdate ? CommentRealmProxy.update(realm, columnInfo, realmObject, object, cache, flags) : CommentRealmProxy.copy(realm, columnInfo, object, update, cache, flags);
    }

    public static CommentColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new CommentColumnInfo(schemaInfo);
    }

    /**
     * Builds an unmanaged Comment graph, returning null for null input or past maxDepth. The cache
     * records the shallowest depth each source was copied at: a source met again at equal or
     * greater depth returns the existing copy untouched, while one now reached at a shallower
     * depth keeps the same instance but refills it so its user can be copied deeper. Example: with
     * maxDepth 0 the comment is copied but its user becomes null, since the user is requested at
     * depth 1.
     */
    public static Comment createDetachedCopy(Comment realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        Comment cachedObject;
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cacheData = cache.get(realmObject);
        if (cacheData == null) {
            Comment unmanagedObject = new Comment();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
            cachedObject = unmanagedObject;
        }
        else {
            if (currentDepth >= cacheData.minDepth) {
                return (Comment) cacheData.object;
            }
            cachedObject = (Comment) cacheData.object;
            // Lowering minDepth before refilling records that this copy now holds data down to the
            // new depth.
            cacheData.minDepth = currentDepth;
        }
        cachedObject.setId(realmObject.getId());
        cachedObject.setComment(realmObject.getComment());
        cachedObject.setDate(realmObject.getDate());
        // The same cache is passed on, so a user shared by several comments becomes a single
        // unmanaged instance.
        cachedObject.setUser(ApUserRealmProxy.createDetachedCopy(realmObject.getUser(), currentDepth + 1, maxDepth, cache));
        cachedObject.setUserRating(realmObject.getUserRating());
        return cachedObject;
    }

    /**
     * Declares five persisted properties and no computed ones. The three flags are primary key,
     * indexed and required, so id is the indexed primary key and every scalar column is
     * non-nullable, which setComment and setDate enforce; the user link may be null.
     */
    private static OsObjectSchemaInfo buildSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("Comment", 5, 0);
        builder.addPersistedProperty("id", RealmFieldType.INTEGER, true, true, true);
        builder.addPersistedProperty("comment", RealmFieldType.STRING, false, false, true);
        builder.addPersistedProperty("date", RealmFieldType.DATE, false, false, true);
        builder.addPersistedLinkProperty("user", RealmFieldType.OBJECT, "ApUser");
        builder.addPersistedProperty("userRating", RealmFieldType.FLOAT, false, false, true);
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return SCHEMA_INFO;
    }

    /**
     * Wraps an existing row in a new proxy, taking the Comment column info from the Realm's
     * schema; the context is cleared right after construction so it does not bind later proxies.
     */
    private static CommentRealmProxy createRealmProxy(BaseRealm realm, Row row) {
        BaseRealm.RealmObjectContext contextScope = BaseRealm.objectContext.get();
        contextScope.set(realm, row, realm.getSchema().getColumnInfo(Comment.class), false, Collections.emptyList());
        CommentRealmProxy obj = new CommentRealmProxy();
        contextScope.clear();
        return obj;
    }

    /**
     * Rewrites every column of the existing row, id included with its own unchanged value, from
     * newObject in one updateExistingObject call, and returns the proxy passed in. Unlike copy,
     * the user link is written through the builder, and an uncached user is passed to copyOrUpdate
     * with update true, so a matching user row is overwritten as well.
     */
    static Comment update(Realm realm, CommentColumnInfo columnInfo, Comment realmObject, Comment newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        Table table = realm.getTable(Comment.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);
        Comment source = newObject;
        builder.addInteger(columnInfo.idIndex, source.getId());
        builder.addString(columnInfo.commentIndex, source.getComment());
        builder.addDate(columnInfo.dateIndex, source.getDate());
        ApUser userObj = source.getUser();
        if (userObj == null) {
            builder.addNull(columnInfo.userIndex);
        }
        else {
            ApUser cacheuser = (ApUser) cache.get(userObj);
            if (cacheuser != null) {
                builder.addObject(columnInfo.userIndex, cacheuser);
            } else {
                builder.addObject(columnInfo.userIndex, ApUserRealmProxy.copyOrUpdate(realm, (ApUserRealmProxy.ApUserColumnInfo) realm.getSchema().getColumnInfo(ApUser.class), userObj, true, cache, flags));
            }
        }
        builder.addFloat(columnInfo.userRatingIndex, source.getUserRating());
        builder.updateExistingObject();
        return realmObject;
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return this.proxyState;
    }

    /**
     * Every getter calls checkIfValid on the owning Realm before it reads the row.
     */
    @Override
    public String getComment() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.commentIndex);
    }

    /**
     * During construction the value applies only when default values are accepted and "user" is
     * not among the excluded fields. After construction a null clears the link, and any other user
     * must pass checkValidObject before its row index is stored.
     */
    @Override
    public void setUser(ApUser user) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (this.proxyState.getExcludeFields$realm().contains("user")) {
                return;
            }
            // an unmanaged user is copied into the realm before it is linked
            ApUser realModel1 = user;
            if (user != null) {
                boolean isManaged = RealmObject.isManaged(user);
                realModel1 = user;
                if (!isManaged) {
                    Realm realm = (Realm) this.proxyState.getRealm$realm();
                    realModel1 = realm.copyToRealm(user);
                }
            }
            Row row = this.proxyState.getRow$realm();
            if (realModel1 == null) {
                row.nullifyLink(this.columnInfo.userIndex);
            } else {
                this.proxyState.checkValidObject(realModel1);
                // The trailing true marks the write as a default value, as every
                // under-construction write in this class does.
                row.getTable().setLink(this.columnInfo.userIndex, row.getIndex(), ((RealmObjectProxy) realModel1).realmGet$proxyState().getRow$realm().getIndex(), true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (user == null) {
                this.proxyState.getRow$realm().nullifyLink(this.columnInfo.userIndex);
            } else {
                this.proxyState.checkValidObject(user);
                this.proxyState.getRow$realm().setLink(this.columnInfo.userIndex, ((RealmObjectProxy) user).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    @Override
    public ApUser getUser() {
        this.proxyState.getRealm$realm().checkIfValid();
        if (this.proxyState.getRow$realm().isNullLink(this.columnInfo.userIndex)) {
            return null;
        }
        return this.proxyState.getRealm$realm().get(ApUser.class, this.proxyState.getRow$realm().getLink(this.columnInfo.userIndex), false, Collections.emptyList());
    }

    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        BaseRealm.RealmObjectContext contextScope = BaseRealm.objectContext.get();
        this.columnInfo = (CommentColumnInfo)contextScope.getColumnInfo();
        this.proxyState = new ProxyState<Comment>(this);
        this.proxyState.setRealm$realm(contextScope.getRealm());
        this.proxyState.setRow$realm(contextScope.getRow());
        this.proxyState.setAcceptDefaultValue$realm(contextScope.getAcceptDefaultValue());
        this.proxyState.setExcludeFields$realm(contextScope.getExcludeFields());
    }

    @Override
    public int getId() {
        this.proxyState.getRealm$realm().checkIfValid();
        return (int)this.proxyState.getRow$realm().getLong(this.columnInfo.idIndex);
    }

    @Override
    public void setUserRating(float value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = this.proxyState.getRow$realm();
            row.getTable().setFloat(this.columnInfo.userRatingIndex, row.getIndex(), value, true);
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            this.proxyState.getRow$realm().setFloat(this.columnInfo.userRatingIndex, value);
        }
    }

    @Override
    public void setId(int value) {
        // the primary key is only ignored while the object is being constructed
        if (this.proxyState.isUnderConstruction()) {
            return;
        }
        this.proxyState.getRealm$realm().checkIfValid();
        // After construction every call throws, even with the current value; checkIfValid runs
        // first so an invalid Realm is reported before the primary-key error.
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        CommentRealmProxy aCommentRealmProxy = (CommentRealmProxy)obj;
        String path = this.proxyState.getRealm$realm().getPath();
        String otherPath = aCommentRealmProxy.proxyState.getRealm$realm().getPath();
        if ((path != null) ? path.equals(otherPath) : (otherPath == null)) {
            String tableName = this.proxyState.getRow$realm().getTable().getName();
            String otherTableName = aCommentRealmProxy.proxyState.getRow$realm().getTable().getName();
            if ((tableName != null) ? tableName.equals(otherTableName) : (otherTableName == null)) {
                return this.proxyState.getRow$realm().getIndex() == aCommentRealmProxy.proxyState.getRow$realm().getIndex();
            }
            return false;
        }
        return false;
    }

    @Override
    public void setComment(String value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = this.proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'comment' to null.");
            }
            row.getTable().setString(this.columnInfo.commentIndex, row.getIndex(), value, true);
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'comment' to null.");
            }
            this.proxyState.getRow$realm().setString(this.columnInfo.commentIndex, value);
        }
    }

    @Override
    public int hashCode() {
        String realmName = this.proxyState.getRealm$realm().getPath();
        String tableName = this.proxyState.getRow$realm().getTable().getName();
        long rowIndex = this.proxyState.getRow$realm().getIndex();
        int realmNameHashCode = (realmName != null) ? realmName.hashCode() : 0;
        int tableNameHashCode = (tableName != null) ? tableName.hashCode() : 0;
        return ((527 + realmNameHashCode) * 31 + tableNameHashCode) * 31 + (int)(rowIndex ^ rowIndex >>> 32);
    }

    @Override
    public void setDate(Date value) {
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            Row row = this.proxyState.getRow$realm();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'date' to null.");
            }
            row.getTable().setDate(this.columnInfo.dateIndex, row.getIndex(), value, true);
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'date' to null.");
            }
            this.proxyState.getRow$realm().setDate(this.columnInfo.dateIndex, value);
        }
    }

    @Override
    public Date getDate() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getDate(this.columnInfo.dateIndex);
    }

    @Override
    public float getUserRating() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getFloat(this.columnInfo.userRatingIndex);
    }

    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        return new StringBuilder("Comment = proxy[")
                .append("{id:").append(getId()).append("}").append(",")
                .append("{comment:").append(getComment()).append("}").append(",")
                .append("{date:").append(getDate()).append("}").append(",")
                .append("{user:").append(getUser() != null ? "ApUser" : "null").append("}").append(",")
                .append("{userRating:").append(getUserRating()).append("}")
                .append("]").toString();
    }

    /**
     * Holds the table column index of each Comment property, looked up by name in the "Comment"
     * object schema, plus the highest column index, which copy and update pass to every
     * OsObjectBuilder.
     */
    static final class CommentColumnInfo extends ColumnInfo {
        long maxColumnIndexValue;
        long userIndex;
        long idIndex;
        long commentIndex;
        long dateIndex;
        long userRatingIndex;

        CommentColumnInfo(OsSchemaInfo schemaInfo) {
            // Capacity for the five columns registered below.
            super(5);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("Comment");
            this.idIndex = this.addColumnDetails("id", "id", objectSchemaInfo);
            this.commentIndex = this.addColumnDetails("comment", "comment", objectSchemaInfo);
            this.dateIndex = this.addColumnDetails("date", "date", objectSchemaInfo);
            this.userIndex = this.addColumnDetails("user", "user", objectSchemaInfo);
            this.userRatingIndex = this.addColumnDetails("userRating", "userRating", objectSchemaInfo);
            this.maxColumnIndexValue = objectSchemaInfo.getMaxColumnIndex();
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            CommentColumnInfo src = (CommentColumnInfo) rawSrc;
            CommentColumnInfo dst = (CommentColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.commentIndex = src.commentIndex;
            dst.dateIndex = src.dateIndex;
            dst.userIndex = src.userIndex;
            dst.userRatingIndex = src.userRatingIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }
}
