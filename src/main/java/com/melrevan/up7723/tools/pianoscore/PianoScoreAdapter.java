/*
 * RecyclerView adapter that shows each PianoScoreBean in items as a title cell inflated from
 * item_grid, and gives each title a ScoreItemClickListener. items is a raw list that the adapter
 * never fills itself. Every entry must be a PianoScoreBean, or binding throws a
 * ClassCastException.
 */
package com.melrevan.up7723.tools.pianoscore;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.net.DeviceIdListener;
import app.overlay.ScoreItemClickListener;

import com.melrevan.up7723.tools.painoscore.ymzx.R;
import com.melrevan.up7723.tools.pianoscore.bean.PianoScoreListBean;

import java.util.ArrayList;

public final class PianoScoreAdapter extends RecyclerView.Adapter {
    public final ArrayList items = new ArrayList();
    /**
     * Typed as ItemClickListener, but ScoreItemClickListener casts it to DeviceIdListener to reach
     * the activity.
     */
    public final ItemClickListener listener;

    public interface ItemClickListener {
    }

    public PianoScoreAdapter(DeviceIdListener listener) {
        this.listener = listener;
    }

    @SuppressLint("InflateParams")
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the root's XML layout params are dropped and RecyclerView supplies
        // default ones.
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid, null));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        PianoScoreListBean.PianoScoreBean bean = (PianoScoreListBean.PianoScoreBean) items.get(position);
        holder.titleView.setText(bean.title);
        // A fresh listener is made on each bind, so a recycled holder always opens the bean it
        // currently shows.
        holder.titleView.setOnClickListener(new ScoreItemClickListener(this, bean));
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.tv_title);
        }
    }
}
