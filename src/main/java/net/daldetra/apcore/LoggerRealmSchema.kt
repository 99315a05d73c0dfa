package net.daldetra.apcore

import io.realm.annotations.RealmModule

// Realm module for the logger's model classes
@RealmModule
open class LoggerRealmSchema
