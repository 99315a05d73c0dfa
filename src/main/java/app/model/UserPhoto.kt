/*
 * Realm-stored user photo that is also a map point, a photo and a status-tracked item. Each new
 * instance gets the current date and a random uuid when it is constructed.
 */
package app.model

import geo.GeoPoint
import io.realm.RealmObject
import media.Photo
import media.Share
import net.daldetra.apcore.models.UserItemStatus
import java.util.Date
import java.util.UUID

open class UserPhoto : RealmObject(), GeoPoint, Photo, UserItemStatusOwner {
    private var createdAt: Date? = Date()

    override var title: String? = ""

    private var description: String? = ""

    private var subtitle: String? = ""

    override var x: Int = 0

    override var y: Int = 0

    override var id: Int = 0

    private var uuid: String? = UUID.randomUUID().toString()

    override var statusName: String = UserItemStatus.New.value

    override val iconUrl: String? = null

    // New entries are sent by title, known ones by id.
    override fun toJson() = if (getStatus() == UserItemStatus.New) {
        // This throws if title has been set to null.
        title!!
    } else {
        id
    }

    /**
     * description and subtitle stay private and are exposed read-only here, while share and
     * iconUrl are always null.
     */
    override val descriptionText get() = description
    override val subtitleText get() = subtitle
    override val share: Share? get() = null
}
