/*
 * Shows a theme's colours as swatches. loadData swaps in a whole new list and redraws every cell.
 * Both callbacks default to no-ops and receive the clicked adapter position, not a colour index.
 */
package com.example.lightningedge.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.example.lightningedge.databinding.ItemColorBinding

/** Position 0 is the "add colour" cell; position n shows colour n - 1. */
class ColorsAdapter : RecyclerView.Adapter<ColorsAdapter.Holder>() {
    private val colors = ArrayList<Int>()
    private var onColorChange: (Int) -> Unit = {}
    private var onColorDelete: (Int) -> Unit = {}

    fun setOnColorChange(block: (Int) -> Unit) {
        onColorChange = block
    }

    fun setOnColorDelete(block: (Int) -> Unit) {
        onColorDelete = block
    }

    fun loadData(list: List<Int>) {
        colors.clear()
        colors.addAll(list)
        notifyDataSetChanged()
    }

    class Holder(val binding: ItemColorBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * One more than the number of colours, for the add cell. Three colours give four cells, and an
     * empty list gives only the add cell.
     */
    override fun getItemCount() = colors.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemColorBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = with(holder.binding) {
        add.isVisible = position == 0
        delete.isVisible = position != 0
        swatch.setBackgroundColor(if (position == 0) Color.TRANSPARENT else colors[position - 1])
        // The position is read at click time, so it stays right after cells are added or removed.
        // It is NO_POSITION (-1) if the holder is no longer bound.
        root.setOnClickListener { onColorChange(holder.bindingAdapterPosition) }
        delete.setOnClickListener { onColorDelete(holder.bindingAdapterPosition) }
    }
}
