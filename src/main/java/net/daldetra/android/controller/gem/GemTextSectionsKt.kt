package net.daldetra.android.controller.gem

import app.model.Gem
import uc.TextSection

/**
 * Description is always first. Access and Family Notes follow only when non-empty.
 */
fun Gem.textSections(): List<TextSection> {
    val sections = ArrayList<TextSection>()
    sections.add(TextSection("Description", addressText))

    if (!summaryText.isNullOrEmpty()) {
        sections.add(TextSection("Access", summaryText!!))
    }

    if (!notesValue.isNullOrEmpty()) {
        sections.add(TextSection("Family Notes", notesValue!!))
    }

    return sections
}
