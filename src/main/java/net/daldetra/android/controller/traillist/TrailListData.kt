package net.daldetra.android.controller.traillist

import app.model.Ride
import io.realm.RealmResults

/**
 * One emission of a trail list query, handed to the list adapters.
 */
class TrailListData(val results: RealmResults<Ride>)
