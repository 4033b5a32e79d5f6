/*
 * Shows stored themes as live EdgeView previews in a ListAdapter. Submitted lists are diffed with
 * rows keyed by id, and a row is rebound when any field differs. A row click passes its theme on,
 * and the edit button also passes the row's position.
 */
package com.example.lightningedge.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.example.lightningedge.databinding.ItemThemeBinding
import com.example.lightningedge.model.ThemeModel
import com.example.lightningedge.utils.updateView

class ThemeAdapter : ListAdapter<ThemeModel, ThemeAdapter.Holder>(Diff) {
    private var onThemeChange: (ThemeModel) -> Unit = {}
    private var onEdit: (ThemeModel, Int) -> Unit = { _, _ -> }

    fun setOnThemeChange(block: (ThemeModel) -> Unit) {
        onThemeChange = block
    }

    fun setOnEdit(block: (ThemeModel, Int) -> Unit) {
        onEdit = block
    }

    class Holder(val binding: ItemThemeBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemThemeBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val theme = getItem(position)
        holder.binding.preview.updateView(theme)
        /**
         * The theme is captured when the row is bound, and a changed theme reaches the row because
         * the diff rebinds it.
         */
        holder.binding.root.setOnClickListener { onThemeChange(theme) }
        holder.binding.btnEdit.setOnClickListener { onEdit(theme, holder.bindingAdapterPosition) }
    }

    private object Diff : DiffUtil.ItemCallback<ThemeModel>() {
        override fun areItemsTheSame(old: ThemeModel, new: ThemeModel) = old.id == new.id
        /**
         * Data class equality compares id, size, colours, the notch flag and the hole shape.
         */
        override fun areContentsTheSame(old: ThemeModel, new: ThemeModel) = old == new
    }
}
