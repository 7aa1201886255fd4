/*
 * Backs the browser's grid with a list of FileListCellData, and every change to the list or to
 * delete mode calls notifyDataSetChanged so the grid redraws. getView reuses recycled cells and
 * fills in thumbnail, name and, in delete mode only, a visible check box showing the item's mark.
 * FileListView drives it, and each cell data keeps a reference back to it so that a changed mark
 * also triggers a redraw.
 */
package org.zenrarel.cta.filebrowser.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.callenia.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of a file list: thumbnail and name, and in delete mode a check box for the mark.
 */
public class FileListAdapter extends BaseAdapter {
    private final List<FileListCellData> items = new ArrayList<>();
    private final LayoutInflater inflater;
    /**
     * Entering the mode leaves marks untouched; only leaving clears them, so no old mark carries
     * over into the next delete mode.
     */
    private boolean deleteMode;

    public FileListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void add(FileListCellData one) {
        items.add(one);
        notifyDataSetChanged();
    }

    public void addAll(List<FileListCellData> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void removeAll() {
        items.clear();
        notifyDataSetChanged();
    }

    /** Shows the marks; leaving the mode clears them. */
    void setDeleteMode(boolean on) {
        deleteMode = on;
        if (!on) {
            // Each setMarked notifies on its own; the notify after the loop still runs when the
            // list is empty or the mode is switched on.
            for (FileListCellData one : items) {
                one.setMarked(false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FileListCellData getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell still shows its previous item, so every part below is set on each call,
        // including the check box's visibility and state.
        View v = convertView != null ? convertView
                : inflater.inflate(R.layout.file_list_cell, parent, false);
        FileListCellData one = items.get(position);
        ((ImageView) v.findViewById(R.id.cell_thumb)).setImageBitmap(one.getThumbnail());
        ((TextView) v.findViewById(R.id.cell_name)).setText(one.getFile().getName());
        CheckBox mark = v.findViewById(R.id.cell_mark);
        mark.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
        // The check box only displays the mark; taps on a cell change it through FileListView,
        // which calls setMarked.
        mark.setChecked(one.isMarked());
        return v;
    }
}
