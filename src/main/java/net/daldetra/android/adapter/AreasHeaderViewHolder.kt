/*
 * Header view holder for the areas list, adding nothing to HeaderViewHolder.
 */
package net.daldetra.android.adapter

import android.view.View

class AreasHeaderViewHolder(itemView: View) : HeaderViewHolder(itemView)
