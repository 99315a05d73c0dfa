/*
 * Lists the kinds of user item that can be synced and maps each one to a server method name, an
 * optional category and the ItemSyncTask subclass that syncs it. All three mappings are exhaustive
 * when-expressions, so adding a constant fails to compile until every mapping handles it.
 */
package net.daldetra.apcore.sync.usersync

import app.sync.useritems.GemCheckinSyncTask
import app.sync.useritems.GemRatingSyncTask
import app.sync.useritems.GemTodoSyncTask
import app.sync.useritems.ItemSyncTask
import app.sync.useritems.PhotoRatingSyncTask
import app.sync.useritems.TrailCheckInSyncTask
import app.sync.useritems.TrailConditionReportSyncTask
import app.sync.useritems.TrailRatingSyncTask
import app.sync.useritems.TrailTodoSyncTask
import java.util.concurrent.CountDownLatch
import app.download.TaskListener

enum class UserItem {
    TrailTodo,
    GemTodo,
    TrailCheckIn,
    GemCheckin,
    TrailRating,
    GemRating,
    PhotoRating,
    TrailConditionReport,
    GPSTrack,
    ;
    /**
     * Some constants share a method and are told apart by syncCategory. For example, TrailTodo and
     * GemTodo both use syncToDoList, with category trails or gems.
     */
    val syncMethod get():String= when(this){
        TrailTodo, GemTodo -> "syncToDoList"
        TrailCheckIn, GemCheckin -> "syncCheckIns"
        TrailConditionReport -> "syncConditions"
        TrailRating-> "syncTrailRatings"
        GemRating -> "syncGemRatings"
        PhotoRating-> "syncPhotoRatings"
        GPSTrack-> "syncGpxTracks"
    }

    /**
     * This is null when only one constant uses the method, so no category is needed to tell items
     * apart.
     */
    val syncCategory:String? get()= when(this){
        TrailTodo->"trails"
        GemTodo->"gems"
        TrailCheckIn->"trails"
        GemCheckin->"gems"
        TrailRating, GemRating, TrailConditionReport, GPSTrack, PhotoRating->null
    }

    /**
     * Every task gets the caller's latch and listener, so the caller can wait on and observe all
     * item types the same way.
     */
    fun createSyncTask(doneSignal: CountDownLatch, listener: TaskListener):ItemSyncTask = when(this){
        TrailTodo -> TrailTodoSyncTask(doneSignal,listener)
        GemTodo-> GemTodoSyncTask(doneSignal,listener)
        TrailCheckIn ->TrailCheckInSyncTask(doneSignal,listener)
        GemCheckin-> GemCheckinSyncTask(doneSignal,listener)
        GPSTrack -> GPSTrackSyncTask(doneSignal,listener)
        TrailConditionReport->TrailConditionReportSyncTask(doneSignal,listener)
        TrailRating ->TrailRatingSyncTask(doneSignal,listener)
        GemRating -> GemRatingSyncTask(doneSignal,listener)
        PhotoRating -> PhotoRatingSyncTask(doneSignal,listener)

    }
}
