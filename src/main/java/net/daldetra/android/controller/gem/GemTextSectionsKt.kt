/*
 * Builds a Gem's text sections: Description from address always, then Access from summary and
 * Family Notes from notes, each only when non-empty.
 */
package net.daldetra.android.controller.gem

import app.model.Gem
import app.packages.TextSection

fun Gem.textSections(): List<TextSection> {
    val sections = ArrayList<TextSection>()
    sections.add(TextSection("Description", address))

    if (!summary.isNullOrEmpty()) {
        sections.add(TextSection("Access", summary!!))
    }

    if (!notes.isNullOrEmpty()) {
        sections.add(TextSection("Family Notes", notes!!))
    }

    return sections
}
