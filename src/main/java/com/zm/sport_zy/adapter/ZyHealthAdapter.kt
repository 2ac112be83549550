/*
 * Lists HealthEntity foods, each with its icon, title and calories. A tap on a row calls the
 * listener set through setOnItemClickListener with that food. The listener is read when the click
 * happens, so one set after binding still takes effect.
 */
package com.zm.sport_zy.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zm.sport_zy.R
import com.zm.sport_zy.entity.HealthEntity

/**
 * The diet diary's food grid: each food with its picture and calories; a tap hands the food on.
 */
class ZyHealthAdapter(private val foods: List<HealthEntity>) : RecyclerView.Adapter<ZyHealthAdapter.FoodHolder>() {
    /**
     * Defaults to a no-op, so a tap before any listener is set does nothing.
     */
    private var onItemClick: (HealthEntity) -> Unit = {}

    fun setOnItemClickListener(listener: (HealthEntity) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FoodHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_health_food, parent, false))

    override fun onBindViewHolder(holder: FoodHolder, position: Int) {
        val food = foods[position]
        holder.icon.setImageResource(food.icon)
        holder.name.text = food.titile
        // power is cut to an Int, not rounded: 99.9 shows as 99千卡.
        holder.kcal.text = "${food.power.toInt()}千卡"
        holder.itemView.setOnClickListener { onItemClick(food) }
    }

    override fun getItemCount() = foods.size

    /**
     * Looks the three views up once per holder, so binding only sets their contents.
     */
    class FoodHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.item_health_icon)
        val name: TextView = itemView.findViewById(R.id.item_health_name)
        val kcal: TextView = itemView.findViewById(R.id.item_health_kcal)
    }
}
