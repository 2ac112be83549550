package com.zm.common.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The app's RecyclerView holder for rows of [T]. */
open class ItemViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)
