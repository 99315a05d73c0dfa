/*
 * Turns a Ride's optional text fields into titled sections, skipping null ones, in a fixed order.
 * The current app sport decides which sections are included and how the description is titled.
 * Sport-specific sections come after the description.
 */
package net.daldetra.android.controller.trail

import app.model.Ride
import net.daldetra.aputils.Sport
import app.packages.TextSection
import net.daldetra.apcore.AppCore

fun buildTextSections(ride: Ride): MutableList<TextSection> {
    val sections = mutableListOf<TextSection>()

    ride.brand?.let { sections.add(TextSection("Overview", it)) }
    ride.endedAt?.let { sections.add(TextSection("Family Notes", it)) }
    ride.model?.let { sections.add(TextSection("Need To Know", it)) }
    // endTime is titled "Trail Run Notes" here only for Run, and in the block below only for Hike,
    // so it is added at most once.
    ride.endTime?.let {
        if (AppCore.app!!.sport == Sport.Run) {
            sections.add(TextSection("Trail Run Notes", it))
        }
    }

    ride.note?.let { note ->
        sections.add(TextSection(
                if (ride.deleted) {
                    AppCore.app!!.sport.itemName + " Description & Highlights"
                } else {
                    AppCore.app!!.sport.displayName + " Description & Highlights"
                }, note))
    }

    // Flora & Fauna and History sections appear only for Hike or Run.
    if (Sport.Hike == AppCore.app!!.sport || Sport.Run == AppCore.app!!.sport) {
        ride.endTime?.let {
            if (Sport.Hike == AppCore.app!!.sport) {
                sections.add(TextSection("Trail Run Notes", it))
            }
        }
        ride.reportUrl?.let { sections.add(TextSection("Flora & Fauna", it)) }
        ride.partner?.let { sections.add(TextSection("History", it)) }
    }

    return sections
}
