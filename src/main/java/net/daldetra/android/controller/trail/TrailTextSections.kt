package net.daldetra.android.controller.trail

import app.model.Ride
import net.daldetra.aputils.Sport
import content.TextSection
import net.daldetra.apcore.AppCore

/**
 * Sections come in a fixed order, each only when its field is non-null; AppCore.app must be set or
 * this throws.
 */
fun buildTextSections(ride: Ride): MutableList<TextSection> {
    val sections = mutableListOf<TextSection>()

    ride.readBrand()?.let { sections.add(TextSection("Overview", it)) }
    ride.readEndedAt()?.let { sections.add(TextSection("Family Notes", it)) }
    ride.readModel()?.let { sections.add(TextSection("Need To Know", it)) }
    ride.readEndTime()?.let {
        // Runs get "Trail Run Notes" here, before the description; hikes get it later from the
        // block below.
        if (AppCore.app!!.sport == Sport.Run) {
            sections.add(TextSection("Trail Run Notes", it))
        }
    }

    ride.readNote()?.let { note ->
        sections.add(TextSection(
                if (ride.readDeleted()) {
                    AppCore.app!!.sport.alternateDisplayName + " Description & Highlights"
                } else {
                    AppCore.app!!.sport.displayName + " Description & Highlights"
                }, note))
    }

    if (Sport.Hike == AppCore.app!!.sport || Sport.Run == AppCore.app!!.sport) {
        ride.readEndTime()?.let {
            if (Sport.Hike == AppCore.app!!.sport) {
                sections.add(TextSection("Trail Run Notes", it))
            }
        }
        ride.readReportUrl()?.let { sections.add(TextSection("Flora & Fauna", it)) }
        ride.readPartner()?.let { sections.add(TextSection("History", it)) }
    }

    return sections
}
