/*
 * Keeps settings as one flat Realm object. Each field defaults to zero, an empty string or false.
 */
package app.model

import io.realm.RealmObject

open class Settings : RealmObject() {

    var id = 0
    var latitude = 0
    var longitude = 0
    /**
     * Types come from the initializers, so these are Int columns.
     */
    var lastSync = 0
    var syncInterval = 0
    var theme = ""
    var language = ""
    var version = 0
    var pageSize = 0
    var cacheSize = 0
    var timeout = 0
    var retryCount = 0
    var maxResults = 0
    var minZoom = 0
    var maxZoom = 0
    var defaultZoom = 0
    var mapStyle = 0
    var sortOrder = 0
    var autoSync = false
    var endpoint = ""
    var units = ""
    var email = ""
    var filterMode = 0
}
