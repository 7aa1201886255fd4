package org.zenrarel.cta.filebrowser.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

// SKELETON: to be written
public class FileListAdapter extends BaseAdapter {
    private final List<FileListCellData> items = new ArrayList<>();

    public FileListAdapter(Context context) {
    }

    public void add(FileListCellData one) {
        items.add(one);
    }

    public void addAll(List<FileListCellData> list) {
        items.addAll(list);
    }

    public void removeAll() {
        items.clear();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
