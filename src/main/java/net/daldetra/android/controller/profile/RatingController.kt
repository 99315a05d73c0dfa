/*
 * Shows a rating screen for either a trail or a gem, picked by an id and a mode stored in the
 * controller's Bundle. When the view is bound it opens a Realm, wires the rating bar and the
 * difficulty radio group to setRating and setDifficulty, fills them from any stored TrailScore or
 * ScoreEntry, and enables Save only when there is input or a stored record. Saving reads the
 * widgets first, then runs a priority write on its own Realm that creates, updates, deletes or
 * marks the record PendingDelete, and afterwards starts a user-item sync and notifies the
 * listener. The realm field lives from onViewBound to onDestroyView, so the methods that query it
 * need a bound view.
 */
package net.daldetra.android.controller.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.TextView
import com.hikingproject.android.R
import io.realm.Realm
import net.daldetra.android.APScreen
import net.daldetra.android.controller.base.BaseController
import net.daldetra.android.widget.TitledController
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.models.TrailDifficulty
import net.daldetra.apcore.models.UserItemStatus
import net.daldetra.apcore.models.description
import net.daldetra.apcore.openDataRealm
import net.daldetra.apcore.sync.SyncService
import net.daldetra.apcore.sync.packagesync.PackageSyncManager
import net.daldetra.apcore.sync.usersync.UserItem
import timber.log.Timber
import app.model.ScoreEntry
import app.model.StatusHolder
import app.model.TrailScore
import app.measure.BundleBuilder

class RatingController(args: Bundle): BaseController(args), TitledController {
    companion object ControllerFactory {
        val idKey = "RatingController.ID"
        val modeKey = "RatingController.MODE"

        /**
         * These two lists are parallel: the radio button id at position i stands for the
         * difficulty at position i, so a radio id and a TrailDifficulty are converted by indexOf
         * in one list and lookup in the other, and both lists must keep the same order and length.
         */
        private val difficultyButtonIds = listOf(R.id.greenRadioButton, R.id.greenBlueRadioButton, R.id.blueRadioButton, R.id.blueBlackRadioButton, R.id.blackRadioButton, R.id.dblackRadioButton)
        private val difficulties = listOf(TrailDifficulty.green, TrailDifficulty.greenBlue, TrailDifficulty.blue, TrailDifficulty.blueBlack, TrailDifficulty.black, TrailDifficulty.dblack)

        fun newInstance(id: Int, mode: Mode, backButtonLabel: String, listener: RatingListener): RatingController {
            val args = BundleBuilder(Bundle()).putInt(idKey, id).putString(modeKey, mode.name).putString("RatingController.BACK_BUTTON_LABEL", backButtonLabel).build()
            val result = RatingController(args)
            // The listener is set on the instance, not put in the Bundle, so a controller rebuilt
            // from its args alone has a null listener and onRatingSaved is then not called.
            result.listener = listener
            return result
        }
    }

    override val screen get() = APScreen.Rating
    override val backButtonLabel: String? = args.getString("RatingController.BACK_BUTTON_LABEL")
    val itemId: Int = args.getInt(idKey)
    private val modeName: String? = args.getString(modeKey)
    /**
     * A missing mode string falls back to Trail, while a string that is not a Mode name makes
     * valueOf throw.
     */
    var mode = modeName?.let { Mode.valueOf(it) } ?: Mode.Trail
        private set
    enum class Mode { Trail, Gem }
    var listener: RatingListener? = null
    lateinit var realm: Realm

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.controller_rating, container, false)
    }

    override fun onViewBound(view: View) {
        super.onViewBound(view)
        // This must run before loadSavedRating and updateSaveButtonState, which both query this
        // realm; onDestroyView closes it.
        realm = AppCore.openDataRealm()

        val titleTextView = view.findViewById(R.id.rateTitleTextView) as TextView
        if (mode == Mode.Trail) {
            titleTextView.text = resources!!.getString(R.string.rate_trail)
        } else if (mode == Mode.Gem) {
            titleTextView.text = resources!!.getString(R.string.rate_gem)
        }

        // Only trails take a difficulty, so gems hide the whole difficulty section.
        if (mode != Mode.Trail) {
            val difficultyLayout = view.findViewById(R.id.difficultyLayout) as LinearLayout
            difficultyLayout.visibility = View.GONE
        }

        val rateBar = view.findViewById(R.id.rateBar) as RatingBar
        // User changes pass no updateBar flag, so setRating does not write the value back into the
        // bar.
        rateBar.setOnRatingBarChangeListener { _, value, _ ->
            this.setRating(value)
        }
        val difficultyRadioGroup = view.findViewById(R.id.difficultyRadioGroup) as RadioGroup
        // After clearCheck the group reports -1 as the checked id, which setDifficulty treats as
        // no difficulty and blanks the description.
        difficultyRadioGroup.setOnCheckedChangeListener { _, value ->
            this.setDifficulty(value)
        }

        //block clicks from passing through
        view.setOnClickListener { }

        val saveButton = view.findViewById(R.id.saveButton) as Button
        saveButton.setOnClickListener { saveRating() }

        val clearButton = view.findViewById(R.id.clearRatingsButton) as Button
        clearButton.setOnClickListener { clearRatingInputs() }

        // Loading comes first so the Save button state reflects the stored values as well as any
        // existing record.
        loadSavedRating()
        updateSaveButtonState()
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        realm.close()
    }

    fun setRating(rating: Float, updateBar: Boolean = false) {
        val strings = listOf("Lousy", "Okay", "Good", "Great", "Awesome!")
        // Stars map to label positions: 1 star gives index 0 ("Lousy") and 3.5 truncates to 3,
        // giving index 2 ("Good"); an unrated bar at 0 gives -1 and clears the label.
        val index = rating.toInt() - 1

        val descriptionTextView = view!!.findViewById(R.id.rateDescriptionTextView) as TextView
        if (index >= 0) {
            descriptionTextView.text = strings[index]
        } else {
            descriptionTextView.text = null
        }

        if (updateBar) {
            val rateBar = view!!.findViewById(R.id.rateBar) as RatingBar
            rateBar.rating = rating
        }

        updateSaveButtonState()
    }

    fun setDifficulty(id: Int, updateRadio: Boolean = false) {
        val index = difficultyButtonIds.indexOf(id)

        val descriptionTextView = view!!.findViewById(R.id.difficultyDescriptionTextView) as TextView
        if (index >= 0) {
            descriptionTextView.text = difficulties[index].description
        } else {
            descriptionTextView.text = null
        }

        if (updateRadio) {
            val radioGroup = view!!.findViewById(R.id.difficultyRadioGroup) as RadioGroup
            // check fires the group's change listener, which calls setDifficulty again without
            // updateRadio, so the call does not repeat.
            radioGroup.check(id)
        }

        updateSaveButtonState()
    }

    /**
     * Only the widgets are reset; their listeners refresh the labels and the Save state, and the
     * stored record changes only when Save is pressed with the empty inputs.
     */
    fun clearRatingInputs() {
        val radioGroup = view!!.findViewById(R.id.difficultyRadioGroup) as RadioGroup
        val ratingBar = view!!.findViewById(R.id.rateBar) as RatingBar
        radioGroup.clearCheck()
        ratingBar.rating = 0f
    }

    fun loadSavedRating() {
        if (mode == Mode.Trail) {
            val trail = realm.where(TrailScore::class.java).equalTo("trailId", itemId).findFirst()
            if (trail != null) {
                setRating(trail.score.toFloat(), true)
                trail.difficulty?.let {
                    val index = difficulties.indexOf(it)
                    // A stored difficulty that is not in the list leaves the radio group
                    // unchecked.
                    if (index > -1) {
                        setDifficulty(difficultyButtonIds[index], true)
                    }
                }
            }
        } else if (mode == Mode.Gem) {
            val gem = realm.where(ScoreEntry::class.java).equalTo("gemId", itemId).findFirst()
            if (gem != null) {
                setRating(gem.score.toFloat(), true)
            }
        }
    }

    fun saveRating() {
        val difficultyRadioGroup = view!!.findViewById(R.id.difficultyRadioGroup) as RadioGroup
        val ratingBar = view!!.findViewById(R.id.rateBar) as RatingBar
        // Widget values are read here, before the write block, so the block itself works only on
        // these captured values.
        val rating = ratingBar.rating
        val difficultyId = difficultyRadioGroup.checkedRadioButtonId
        val difficultyIndex = difficultyButtonIds.indexOf(difficultyId)
        var difficulty: TrailDifficulty? = null
        if (difficultyIndex >= 0) {
            difficulty = difficulties[difficultyIndex]
        }
        PackageSyncManager.executePriorityWrite(write = {
            val realm = AppCore.openDataRealm()
            try {
                realm.beginTransaction()

                if (mode == Mode.Trail) {
                    val trail = realm.where(TrailScore::class.java).equalTo("trailId", itemId).findFirst()
                    // No record plus some input creates one; for example rating 3.0 with nothing
                    // checked stores score 3 and a null difficulty.
                    if (trail == null && (rating > 0f || difficulty != null)) {
                        val newTrail = TrailScore()
                        newTrail.trailId = itemId
                        newTrail.difficulty = difficulty
                        if (rating > 0f) {
                            newTrail.score = rating.toInt()
                        }
                        realm.copyToRealm(newTrail)
                    } else if (rating > 0f || difficulty != null) {
                        // This branch is reached only when a record exists, and it resets the
                        // status to New; a difficulty with a 0 rating stores score 0.
                        trail?.status = UserItemStatus.New
                        trail?.difficulty = difficulty
                        trail?.score = rating.toInt()
                    } else {
                        // With no rating and no difficulty, a record still New is deleted at once,
                        // any other record is kept as PendingDelete, and a missing record leaves
                        // nothing to do.
                        if (trail?.status == UserItemStatus.New) {
                            trail.deleteFromRealm()
                        } else {
                            trail?.status = UserItemStatus.PendingDelete
                        }
                    }

                } else if (mode == Mode.Gem) {
                    val gem = realm.where(ScoreEntry::class.java).equalTo("gemId", itemId).findFirst()
                    // Gems have no difficulty, so only the rating decides between create, update
                    // and removal.
                    if (gem == null && rating > 0f) {
                        val newGem = ScoreEntry()
                        newGem.gemId = itemId
                        if (rating > 0f) {
                            newGem.score = rating.toInt()
                        }
                        realm.copyToRealm(newGem)
                    } else if (rating > 0f) {
                        gem?.status = UserItemStatus.New
                        gem?.score = rating.toInt()
                    } else {
                        if (gem?.status == UserItemStatus.New) {
                            gem.deleteFromRealm()
                        } else {
                            gem?.status = UserItemStatus.PendingDelete
                        }
                    }
                }
                realm.commitTransaction()
            } finally {
                // The write Realm is closed in finally, so it is released even when a query or
                // commit throws.
                realm.close()
            }
        }, competion = { error ->
            if (error != null) {
                // A failed write is only logged; the sync and the listener callback below still
                // run.
                Timber.e(error, "Error saving rating")
            }
            SyncService.startUserItemSync(when (mode) {
                Mode.Trail -> listOf(UserItem.TrailRating)
                Mode.Gem -> listOf(UserItem.GemRating)
            }, this.activity!!)
            this.activity!!.runOnUiThread {
                // runOnUiThread runs the callback on the main thread, since the completion may
                // arrive on another thread.
                listener?.onRatingSaved()
            }
        })
    }

    fun updateSaveButtonState() {
        val difficultyRadioGroup = view!!.findViewById(R.id.difficultyRadioGroup) as RadioGroup
        val ratingBar = view!!.findViewById(R.id.rateBar) as RatingBar

        // Both record types are assigned to StatusHolder here; only whether a record exists
        // matters below.
        val statusHolder: StatusHolder? = when (mode) {
            Mode.Trail -> realm.where(TrailScore::class.java).equalTo("trailId", itemId).findFirst()
            Mode.Gem -> realm.where(ScoreEntry::class.java).equalTo("gemId", itemId).findFirst()
        }

        //enabled if a rating or difficulty is set, or if a saved rating exists
        val saveEnabled = !(difficultyRadioGroup.checkedRadioButtonId <= 0 && !(ratingBar.rating > 0f) && statusHolder == null)
        (view!!.findViewById(R.id.saveButton) as Button).isEnabled = saveEnabled
    }
}
