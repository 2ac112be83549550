/*
 * Wraps a fixed list in a RecyclerView adapter that is put together step by step. Builder collects
 * the rows, the layout id and a bind function, and build() passes them to the private constructor.
 * Every row inflates the same layout, and bind receives the row's view and its item each time the
 * row is bound.
 */
package com.zm.sport_zy.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/** A list adapter made by its Builder: the rows, their layout, and how a row shows its item. */
class KotlinDataAdapter<T> private constructor(
    private val data: List<T>,
    @LayoutRes private val layoutId: Int,
    private val bind: (itemView: View, itemData: T) -> Unit
) : RecyclerView.Adapter<KotlinDataAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    /**
     * The item is read from the list given to setData at bind time; no copy is made here.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) = bind(holder.itemView, data[position])

    override fun getItemCount() = data.size

    class Builder<T> {
        private var data: List<T> = emptyList()
        private var layoutId = 0
        /**
         * The setters return the Builder, so calls chain in any order before build(). The layout
         * id is handed to inflate as it is, so it must be set.
         */
        private var bind: (View, T) -> Unit = { _, _ -> }

        fun setData(data: List<T>) = apply { this.data = data }

        fun setLayoutId(@LayoutRes layoutId: Int) = apply { this.layoutId = layoutId }

        fun bindData(bind: (itemView: View, itemData: T) -> Unit) = apply { this.bind = bind }

        fun build() = KotlinDataAdapter(data, layoutId, bind)
    }
}
