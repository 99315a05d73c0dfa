/*
 * Realm-persisted user profile that implements GeoPoint through x and y. It stores name, address,
 * contact, account and locale details as non-null strings that default to empty. It also holds
 * four RealmLists of related objects.
 */
package app.model

import geo.GeoPoint
import io.realm.RealmList
import io.realm.RealmObject

public open class UserProfile2() : RealmObject(), GeoPoint {

    public open var sortOrder: Int = 0
    /**
     * These overrides satisfy GeoPoint and start at zero.
     */
    public override open var x: Int = 0
    public override open var y: Int = 0
    public open var firstName: String = ""
    public open var lastName: String = ""
    public open var city: String = ""
    public open var street: String = ""
    public open var zipCode: String = ""
    public open var country: String = ""
    public open var phone: String = ""
    public open var email: String = ""
    public open var website: String = ""
    public open var nickname: String = ""
    public open var bio: String = ""
    public open var avatarUrl: String = ""
    public open var token: String = ""
    public open var locale: String = ""
    public open var timezone: String = ""
    public open var salt: String = ""
    public open var passwordHash: String = ""
    public open var region: String = ""
    /**
     * Each list's element type (Badge, Tag, TrailPackage, PackageRef) decides what it stores,
     * whatever the field name suggests.
     */
    public open var photos: RealmList<Badge> = RealmList()
    public open var albums: RealmList<Tag> = RealmList()
    public open var friends: RealmList<TrailPackage> = RealmList()
    public open var groups: RealmList<PackageRef> = RealmList()
}
