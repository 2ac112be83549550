/*
 * Shows a list of HealthEntity records in a RecyclerView, one inflated row per entry, and passes a
 * tapped row's entry to a callback the caller supplies. Each holder looks up its three text views
 * once when it is created, and binding then fills them from the entry at the row's position.
 */
package com.zm.sport_zy.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zm.common.adapter.ItemViewHolder
import com.zm.sport_zy.R
import com.zm.sport_zy.entity.HealthEntity

class ZyRecordAdapter(var dataList: List<HealthEntity>) :
    RecyclerView.Adapter<ZyRecordAdapter.ZyHealthAdapterViewHolder>() {
    /**
     * Starts as a no-op. The click handler reads this property at tap time, so a handler assigned
     * later also reaches rows that are already bound.
     */
    var itemClickListener: (HealthEntity) -> Unit = {}
    override fun onBindViewHolder(holder: ZyHealthAdapterViewHolder, position: Int) {
        val item = dataList[position]
        with(holder) {
            titleView.setText(item.titile)
            // The text comes from a Float, so a power of 120f shows as 120.0.
            kcalView.setText(item.power.toString())
            addTimeView.setText(item.add_time)
            itemView.setOnClickListener {
                itemClickListener.invoke(item)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): ZyHealthAdapterViewHolder {
        return ZyHealthAdapterViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_meal_record, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class ZyHealthAdapterViewHolder(itemView: View) : ItemViewHolder<HealthEntity>(itemView) {
        var titleView: TextView = itemView.findViewById(R.id.hw_rank_name)
        var kcalView: TextView = itemView.findViewById(R.id.hw_rank_kcal)
        var addTimeView: TextView = itemView.findViewById(R.id.hw_add_time)
    }
}
