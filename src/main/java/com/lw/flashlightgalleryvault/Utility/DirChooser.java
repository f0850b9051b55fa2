/*
 * Shows a dialog for browsing folders under the external storage root and picking one. The names
 * shown in entries always start with ".." at index 0. subDirPaths holds the matching absolute
 * paths, offset by one. listSubDirs rebuilds both lists on every move, and history is a stack of
 * previously visited paths. Tapping a row calls navigateTo with its position, and the Select
 * button hands currentPath to the listener, so setListener must be called before Select is
 * pressed.
 */
package com.lw.flashlightgalleryvault.Utility;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lw.flashlightgalleryvault.R;

import java.io.File;
import java.util.ArrayList;

public class DirChooser {

    /**
     * Only ever set, to empty, when Cancel is pressed; the chosen path goes to the listener
     * instead.
     */
    String selectedPath;
    public interface OnDirSelectedListener{
        /**
         * Whatever string the listener returns is ignored by this class.
         */
        String onSelected(String path);
    }
    OnDirSelectedListener listener;
    /**
     * The same list object backs the adapter; it is cleared and refilled in place, so
     * notifyDataSetChanged is enough to refresh the view.
     */
    ArrayList<String> entries;
    DirAdapter adapter;
    TextView pathView;
    // Paths visited before the current one, used by the ".." entry
    ArrayList<String> history = new ArrayList<>();
    // Absolute paths matching the listed entries (without the leading "..")
    ArrayList<String> subDirPaths = new ArrayList<>();
    /**
     * The folder being viewed, which is what Select reports, rather than any highlighted row.
     */
    String currentPath = "";
    private void showPath(String path){
        pathView.setText(path);
    }
    /**
     * Each call resets history and starts again at the storage root, so a chooser reused for a
     * second dialog does not carry state over.
     */
    public void showDirChooser(Context context){
        entries = new ArrayList<>();
        String home = Environment.getExternalStorageDirectory().toString();
        history = new ArrayList<>();
        currentPath = home;
        // ".." goes first so that position 0 always means "go up" in navigateTo.
        entries.add("..");
        entries.addAll(listSubDirs(home));
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle("SELECT FOLDER");
        View v = LayoutInflater.from(context).inflate(R.layout.layout_dir_chooser,null);
        builder.setView(v);
        RecyclerView rvDirs = v.findViewById(R.id.rvLayoutDirChooser);
        pathView = v.findViewById(R.id.tvLayoutDirChooser);
        rvDirs.setLayoutManager(new LinearLayoutManager(context));
        adapter = new DirAdapter(context,entries);
        rvDirs.setAdapter(adapter);
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedPath = "";
            }
        });
        builder.setPositiveButton("Select", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This throws if setListener was never called, because listener is still null.
                listener.onSelected(currentPath);
            }
        });
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
        // The path label is filled only after show, once pathView has been looked up from the
        // inflated layout.
        showPath(currentPath);
    }

    public class DirAdapter extends RecyclerView.Adapter<DirAdapter.DirViewHolder> {
        Context context;
        public ArrayList<String> items = new ArrayList<>();
        public DirAdapter(Context context, ArrayList<String> names){
            this.context = context;
            this.items = names;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(DirViewHolder holder, final int position) {

            // The position is captured when the row is bound; this stays correct because every
            // move calls notifyDataSetChanged and all rows are rebound.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateTo(position);
                }
            });
            holder.nameView.setText(items.get(position));
        }

        @Override
        public DirViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.raw_dir_chooser,parent,false);
            return new DirViewHolder(v);
        }

        public class DirViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            LinearLayout layout;
            public DirViewHolder(View itemView) {
                super(itemView);
                layout = itemView.findViewById(R.id.llRawDirChooser);
                nameView = itemView.findViewById(R.id.tvRawDirChooser);
            }
        }
    }

    /**
     * Returns the names of the visible subdirectories, skipping any whose name starts with a dot.
     * As a side effect it replaces subDirPaths with their absolute paths in the same order. A
     * missing or unreadable folder yields empty lists, because listFiles returns null. The order
     * is whatever listFiles gives, unsorted.
     */
    public ArrayList<String> listSubDirs(String dirPath){
        if(subDirPaths==null)subDirPaths = new ArrayList<String>();
        else
            subDirPaths.clear();
        ArrayList<String> dirNames = new ArrayList<>();
        File dir = new File(dirPath);
        File[] list = dir.listFiles();
        if(list!=null)
        for(File f : list){
            if(f.isDirectory() && !f.getName().startsWith(".")){
                dirNames.add(f.getName());
                subDirPaths.add(f.getAbsolutePath());
            }
        }
        return dirNames;
    }
    public void setListener(OnDirSelectedListener listener){
        this.listener = listener;
    }

    /**
     * Position 0 pops one level: it lists the last history entry, makes it current and removes it;
     * with an empty history, ".." does nothing. Any other position pushes currentPath and
     * descends. Example: at the root, with entries ["..","DCIM","Music"], tapping 2 pushes the
     * root and opens subDirPaths[1], the Music path.
     */
    public void navigateTo(int position){
        if(position==0){
            if(history.size()>0){
                entries.clear();
                entries.add("..");
                entries.addAll(listSubDirs(history.get(history.size()-1)));
                adapter.notifyDataSetChanged();
                currentPath = history.get(history.size()-1);
                history.remove(history.size()-1);
                // After the final pop, the current path is set to the storage root.
                if(history.size()==0) currentPath = Environment.getExternalStorageDirectory().toString();
                showPath(currentPath);
            }
        }
        else {
            history.add(currentPath);
            // The index is position-1 because entries has ".." at 0 while subDirPaths does not.
            // This must be read before listSubDirs replaces subDirPaths.
            currentPath = subDirPaths.get(position-1);
            entries.clear();
            entries.add("..");
            entries.addAll(listSubDirs(subDirPaths.get(position-1)));
            adapter.notifyDataSetChanged();
            showPath(currentPath);
        }
    }

}
