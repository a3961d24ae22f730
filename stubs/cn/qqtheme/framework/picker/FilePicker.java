// Stand-in for AndroidPicker's FilePicker (not served): a dialog listing a folder; a tapped file (FILE mode) or, on OK, the folder shown (DIRECTORY mode) goes to the listener.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

public class FilePicker extends Dialog {
    public static final int DIRECTORY = 0;
    public static final int FILE = 1;

    public interface OnFilePickListener {
        void onFilePicked(String currentPath);
    }

    /** Shows files by name (the parent as ".."), in one text colour. */
    public static class Adapter extends ArrayAdapter<File> {
        File up;
        private int textColor = 0xFF000000;

        Adapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }

        public void setTextColor(int color) {
            textColor = color;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            File file = getItem(position);
            view.setText(file.equals(up) ? ".." : file.getName().isEmpty() ? "/" : file.getName());
            view.setTextColor(textColor);
            return view;
        }
    }

    private final int mode;
    private final Adapter adapter, pathAdapter;
    private final TextView emptyView;
    private File current = Environment.getExternalStorageDirectory();
    private boolean showUpDir = true, showHideDir = true;
    private OnFilePickListener listener;

    public FilePicker(Activity activity, int mode) {
        super(activity);
        this.mode = mode;
        adapter = new Adapter(activity);
        pathAdapter = new Adapter(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView pathList = new ListView(activity);
        pathList.setAdapter(pathAdapter);
        pathList.setOnItemClickListener((parent, view, position, id) -> setRootPath(pathAdapter.getItem(position).getPath()));
        ListView fileList = new ListView(activity);
        fileList.setId(android.R.id.list);
        fileList.setAdapter(adapter);
        fileList.setOnItemClickListener((parent, view, position, id) -> {
            File file = adapter.getItem(position);
            if (file.isDirectory()) {
                setRootPath(file.getPath());
            } else {
                pick(file);
            }
        });
        emptyView = new TextView(activity);
        fileList.setEmptyView(emptyView);
        root.addView(pathList);
        root.addView(fileList, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(emptyView);
        if (mode == DIRECTORY) {
            Button ok = new Button(activity);
            ok.setText(android.R.string.ok);
            ok.setOnClickListener(v -> pick(current));
            root.addView(ok);
        }
        setContentView(root);
        refresh();
    }

    private void pick(File file) {
        dismiss();
        if (listener != null) listener.onFilePicked(file.getPath());
    }

    private void refresh() {
        adapter.clear();
        pathAdapter.clear();
        adapter.up = showUpDir ? current.getParentFile() : null;
        if (adapter.up != null) adapter.add(adapter.up);
        File[] files = current.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if ((showHideDir || !file.getName().startsWith(".")) && (mode == FILE || file.isDirectory())) adapter.add(file);
            }
        }
        for (File folder = current; folder != null; folder = folder.getParentFile()) pathAdapter.insert(folder, 0);
    }

    public void setOnFilePickListener(OnFilePickListener listener) {
        this.listener = listener;
    }

    public void setRootPath(String path) {
        current = new File(path);
        refresh();
    }

    public void setShowUpDir(boolean show) {
        showUpDir = show;
        refresh();
    }

    public void setShowHideDir(boolean show) {
        showHideDir = show;
        refresh();
    }

    public void setEmptyHint(String hint) {
        emptyView.setText(hint);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public Adapter getPathAdapter() {
        return pathAdapter;
    }
}
