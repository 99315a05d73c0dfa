/*
 * Realm-persisted record of a downloadable trail package, holding sizes, download progress, zoom
 * range, tile counts, ordering and descriptive text.
 */
package app.model

import io.realm.RealmObject

open class TrailPackage : RealmObject() {
    var version = 0
    var sizeBytes = 0
    var downloadedBytes = 0
    var pageCount = 0
    var fileCount = 0
    var name: String
    var description: String
    var progressPercent = 0
    var order = 0
    var minZoom = 0
    var maxZoom = 0
    var tileCount = 0
    var totalTiles = 0
    var zoomLevel = 0
    var offset = 0
    var lengthMeters = 0
    var priority = 0
    var flags = 0
    var selected = false
    var author: String
    var url: String
    var thumbnailUrl: String
    var revision = 0

    /**
     * The String fields are declared without initializers, so they start as empty strings here.
     */
    init {
        name = ""
        description = ""
        author = ""
        url = ""
        thumbnailUrl = ""
    }
}
