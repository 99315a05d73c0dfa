// Stands in for Realm Java (io.realm.RealmConfiguration): names the in-memory store a Realm opens
// (one store per path, the files folder given to Realm.init plus the name) and its schema version
// and migration.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    static final String DEFAULT_REALM_NAME = "default.realm";

    private final File directory;
    private final String name;
    private final long schemaVersion;
    private final RealmMigration migration;
    private final boolean deleteRealmIfMigrationNeeded;

    private RealmConfiguration(Builder builder) {
        this.directory = builder.directory;
        this.name = builder.name;
        this.schemaVersion = builder.schemaVersion;
        this.migration = builder.migration;
        this.deleteRealmIfMigrationNeeded = builder.deleteRealmIfMigrationNeeded;
    }

    /**
     * A null directory (Realm.filesDir unset) gives the bare name; Realm Java's Builder throws
     * instead when Realm.init was not called.
     */
    public String getPath() {
        return directory == null ? name : new File(directory, name).getAbsolutePath();
    }

    /**
     * Package-private here; Realm Java makes getSchemaVersion, getMigration and
     * shouldDeleteRealmIfMigrationNeeded public.
     */
    long getSchemaVersion() {
        return schemaVersion;
    }

    RealmMigration getMigration() {
        return migration;
    }

    boolean shouldDeleteRealmIfMigrationNeeded() {
        return deleteRealmIfMigrationNeeded;
    }

    public static class Builder {
        private File directory = Realm.filesDir;
        private String name = DEFAULT_REALM_NAME;
        private long schemaVersion;
        private RealmMigration migration;
        private boolean deleteRealmIfMigrationNeeded;

        public Builder() {
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.name = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        /**
         * Realm Java throws IllegalArgumentException on a null migration; this accepts it.
         */
        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        /** The stand-in keeps every model class; the modules only name them. */
        public Builder modules(Object baseModule, Object... additionalModules) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            this.deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
