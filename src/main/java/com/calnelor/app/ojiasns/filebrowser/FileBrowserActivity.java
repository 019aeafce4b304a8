/*
 * The activity keeps a single piece of navigation state, currentDir, and a shared files list that
 * FileAdapter reads directly. loadFiles lists and sorts currentDir, and showFiles copies the
 * result into files, titles the toolbar with the folder's absolute path and refreshes the list.
 * Taps go from FileHolder to onFileClick, which either changes currentDir and reloads or returns
 * the file. initViews must run before afterViews, because the first loadFiles ends in showFiles,
 * which uses the adapter set in initViews.
 */
package com.calnelor.app.ojiasns.filebrowser;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.base.activity.BaseToolBarActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Browses the folders of the external storage, starting at its root. A folder opens on a tap,
 * back goes up one folder; a tapped file is returned as the "path" extra with RESULT_OK.
 */
public class FileBrowserActivity extends BaseToolBarActivity {

    /**
     * Layout given to the base class as toolbarContainer before the toolbar is set up.
     */
    ViewGroup container;
    RecyclerView recyclerView;

    /**
     * Folder being listed; null until afterViews sets it to the external storage root.
     */
    File currentDir;
    /**
     * Emptied and refilled in place, never reassigned, so the adapter always reads the current
     * contents through this one reference.
     */
    final ArrayList<File> files = new ArrayList<File>();

    void initViews() {
        // Assigned before initToolbar so the toolbar setup sees this container.
        toolbarContainer = container;
        initToolbar();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new FileAdapter());
    }

    void afterViews() {
        currentDir = Environment.getExternalStorageDirectory();
        loadFiles();
    }

    /**
     * Lists currentDir, folders first, each group by name; hidden entries are left out.
     */
    void loadFiles() {
        ArrayList<File> list = new ArrayList<File>();
        // listFiles returns null when currentDir is not a readable directory; the list then stays
        // empty and an empty folder is shown rather than an error.
        File[] children = currentDir.listFiles();
        if (children != null) {
            for (File f : children) {
                // Names starting with a dot are skipped, so dot-folders never appear and cannot be
                // opened from here.
                if (!f.getName().startsWith(".")) {
                    list.add(f);
                }
            }
        }
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // When exactly one of the pair is a folder, it sorts first; e.g. folder "zeta"
                // comes before file "alpha.txt".
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                // Same kind on both sides: names compare ignoring case, so "b.txt" follows "A.txt"
                // and "Music" and "music" count as equal.
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        showFiles(list);
    }

    void showFiles(ArrayList<File> list) {
        files.clear();
        files.addAll(list);
        // The title shows the full path of the folder just listed, so it changes with every
        // navigation step.
        setToolbarTitle(currentDir.getAbsolutePath());
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    void onFileClick(File file) {
        if (file.isDirectory()) {
            // No history is kept; going back depends only on getParentFile of the new currentDir.
            currentDir = file;
            loadFiles();
        } else {
            // The absolute path of the tapped file is returned under "path" before the activity
            // closes.
            setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        File root = Environment.getExternalStorageDirectory();
        // Climbing stops at the storage root or at a folder with no parent, and a null currentDir
        // also falls through, so those back presses close the activity as usual.
        if (currentDir != null && !currentDir.equals(root) && currentDir.getParentFile() != null) {
            currentDir = currentDir.getParentFile();
            loadFiles();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reads the outer files list directly, so its rows and count follow each showFiles call.
     */
    private class FileAdapter extends RecyclerView.Adapter<FileHolder> {
        @Override
        public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_browser, parent, false));
        }

        @Override
        public void onBindViewHolder(FileHolder holder, int position) {
            File file = files.get(position);
            holder.name.setText(file.getName());
            // The left compound drawable picks the folder or file icon from isDirectory; the other
            // three sides get none.
            holder.name.setCompoundDrawablesWithIntrinsicBounds(file.isDirectory() ? R.drawable.icon_folder : R.drawable.icon_file, 0, 0, 0);
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }

    private class FileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;

        FileHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be -1 while the list is being updated, and the list may have
            // changed, so the index is range-checked before files is read.
            int position = getAdapterPosition();
            if (position >= 0 && position < files.size()) {
                onFileClick(files.get(position));
            }
        }
    }
}
