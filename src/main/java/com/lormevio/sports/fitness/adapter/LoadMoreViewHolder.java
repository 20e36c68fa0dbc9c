/*
 * Turns a ProgressBar built in code into a list row, so the footer needs no layout file.
 */
package com.lormevio.sports.fitness.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * The footer row shown while more courses load.
 */
public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

    public LoadMoreViewHolder(ViewGroup parent) {
        super(new ProgressBar(parent.getContext()));
        // Spans the list's full width; the height wraps the spinner.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
