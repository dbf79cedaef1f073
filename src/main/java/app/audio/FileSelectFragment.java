/*
 * Lets the user browse shared storage and pick an audio file. onCreateView builds the lists and
 * loads the storage root. loadDirectory turns each child into a FileEntry through buildEntry,
 * sorts the entries and sets fresh adapters; the adapters share the fragment's entries and
 * pathItems lists. Tapping a folder row or a path item sets currentPath and reloads. A file tap
 * hands its path and list position to the FileChooserListener. goBack walks currentPath up one
 * level, or at the root finishes the activity with a false result.
 */
package app.audio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.priratia.animationeffect.videomaker.R;

import files.FileEntry;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Lists folders and .mp3/.wav files under shared storage with a clickable path row above; a file
 * tap goes to the listener given to the constructor (or, made again by the framework, its activity).
 */
@SuppressLint("ValidFragment")
public class FileSelectFragment extends Fragment {

    /**
     * Set to the host activity in onCreateView; every adapter built by loadDirectory receives it.
     */
    public Context context;
    public RecyclerView pathList;
    @SuppressLint("ValidFragment")
    public FileSelectFragment(FileChooserListener fileChooserListener) {
        // A listener given here is kept; onCreateView falls back to the activity only when this is
        // null.
        listener = fileChooserListener;
    }
    /** For the framework, which makes the fragment again after a rotation or a process restore. */
    public FileSelectFragment() {
    }
    /**
     * The current FileAdapter holds this same list, and loadDirectory clears and refills it in
     * place rather than replacing it.
     */
    public ArrayList<FileEntry> entries;
    /**
     * Path items: first is the shown folder name, second is the path a tap loads; PathAdapter
     * reads this same list.
     */
    public ArrayList<TextPair> pathItems;
    public RecyclerView fileList;
    public FileChooserListener listener;
    public TextView noData;
    /**
     * Folder currently shown; goBack derives the parent from it, and both adapters' click handlers
     * overwrite it before reloading.
     */
    public String currentPath;

    /**
     * Returns a FileEntry for a folder or a .mp3/.wav file and null for any other file; a path
     * that is neither a file nor a folder still gets a folder-style entry with both flags false.
     */
    public FileEntry buildEntry(File file) {
        long size = 0;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
        String fileName = file.getName();
        String absolutePath = file.getPath();

        // Formatting and then parsing the timestamp truncates date to midnight of its day in the
        // default time zone, e.g. a file changed at 14:30 gets 00:00 of that day.
        String lastModifyDate = simpleDateFormat.format(Long.valueOf(file.lastModified()));
        Date date = null;
        try {
            date=simpleDateFormat.parse(lastModifyDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        boolean isFile = file.isFile();
        boolean isDirectory = file.isDirectory();
        boolean isHidden = file.isHidden();
        try {
            // A folder's size sums its direct child files only, and subfolders add 0; if listFiles
            // returns null the loop throws, and the catch leaves size at whatever had been summed.
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    size = child.isFile() ? size + child.length() : size + 0;
                }
            } else if (file.isFile()) {
                size += file.length();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        FileEntry entry = null;
        if (isFile) {
            String extension = absolutePath;
            try {
                // Cuts from the last dot of the whole path, e.g. "/Music/a.b/song" gives ".b/song"
                // and falls to default; with no dot, lastIndexOf gives -1, substring throws, and
                // the whole path falls to default.
                extension =extension.substring(extension.lastIndexOf("."));
            } catch (Exception e) {}
            // Matching is exact and case-sensitive: ".MP3" is not listed; any other extension
            // takes the default branch and returns null.
            switch (extension) {
                case ".mp3":
                    entry = new FileEntry(fileName, absolutePath, lastModifyDate, isFile, isDirectory, false, size, date, isHidden);
                    break;
                case ".wav":
                    entry = new FileEntry(fileName, absolutePath, lastModifyDate, isFile, isDirectory, false, size, date, isHidden);
                    break;
                default:
                    break;
            }
            return entry;
        }
        FileEntry folderEntry = new FileEntry(fileName, absolutePath, lastModifyDate, isFile, isDirectory, false, size, date,isHidden);
        return folderEntry;
    }

    /**
     * Rebuilds the file list and the path row for path. Hidden entries and unsupported files are
     * left out; entries gathered before a failure are still shown.
     */
    public final void loadDirectory(String path) {
        // entries is created in onCreateView, so this must only run after the view exists.
        entries.clear();
        ArrayList<FileEntry> found = new ArrayList<>();
        try {
            File file = new File(path);
            if (file.isFile()) {
                if (buildEntry(file) != null) {
                    found.add(buildEntry(file));
                }
            } else {
                // listFiles returns null for an unreadable folder; the loop then throws, the catch
                // swallows it, and the empty list shows the no-data text.
                File[] children = file.listFiles();
                for (int i = 0; i < children.length; i++) {
                    if (!(children[i].isHidden() || buildEntry(children[i]) == null)) {
                        found.add(buildEntry(children[i]));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        entries.addAll(found);
        // Case-insensitive name order with folders and files mixed, so "alpha" comes before
        // "Beta".
        Collections.sort(entries, (fileEntry, fileEntry2) -> fileEntry.name.compareToIgnoreCase(fileEntry2.name));

        // Any failure while updating the views is swallowed, so the lists may keep stale or
        // partial content.
        try {
            if (entries.size() == 0) {
                noData.setVisibility(View.VISIBLE);
            } else {
                noData.setVisibility(View.GONE);
            }
            fileList.setLayoutManager(new LinearLayoutManager(context));
            fileList.setAdapter(new FileAdapter(context, entries));
            File dir = new File(path);
            // For the start path, getAbsolutePath drops the trailing slash, giving
            // "/storage/emulated/0", which becomes "root" and yields a single item;
            // "/storage/emulated/0/Music" becomes "root/Music", split into "root" and "Music".
            String shownPath = dir.getAbsolutePath().replace("/storage/emulated/0", "root");
            String[] parts = shownPath.split("/");
            pathItems.clear();
            if (shownPath.equalsIgnoreCase("root")) {
                pathItems.add(new TextPair("root", dir.getAbsolutePath()));
            } else {
                String partPath = "";
                for (int i = 0; i < parts.length; i++) {
                    if (!parts[i].equalsIgnoreCase("")) {
                        partPath = partPath + "/" + parts[i];
                        // partPath always starts with "/", so this test never matches and "root" gets
                        // its own item.
                        if (!partPath.equalsIgnoreCase("root")) {
                            // Mapping back gives "//storage/emulated/0/" for the root item and
                            // "//storage/emulated/0//Music" for Music, doubled slashes that
                            // goBack's root test allows for.
                            pathItems.add(new TextPair(parts[i], partPath.replaceFirst("root", "/storage/emulated/0/")));
                            Log.e("name", "" + parts[i]);
                            Log.e("path", "" + partPath.replace("root", "/storage/emulated/0/"));
                        }
                    }
                }
            }
            Log.d("===>>>>>", "" + pathItems);
            pathList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            pathList.setAdapter(new PathAdapter(context, pathItems));
        } catch (Exception e2) {
        }
    }
    /**
     * Moves up by cutting currentPath at its last slash, e.g. "/storage/emulated/0/Music" loads
     * "/storage/emulated/0". At the root, with no currentPath, or when the cut throws, it finishes
     * the host activity with RESULT_OK and result false.
     */
    public void goBack() {
        if (currentPath != null) {
            int lastSlash = currentPath.lastIndexOf("/");
            try {
                // With no slash, lastIndexOf gives -1 and substring throws; the catch then
                // finishes the activity.
                String parentPath = currentPath.substring(0, lastSlash);
                // All spellings are needed: the starting path has one leading slash, paths from
                // the path row have two, and going up from a folder row's path drops the last slash.
                if (currentPath.equalsIgnoreCase("/storage/emulated/0/") || currentPath.equalsIgnoreCase("//storage/emulated/0/")
                        || currentPath.equalsIgnoreCase("/storage/emulated/0")) {
                    if (getActivity() != null) {
                        Intent intent = new Intent();
                        intent.putExtra("result", false);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        return;
                    }
                    return;
                }
                entries.clear();
                loadDirectory(parentPath);
                currentPath = parentPath;
            } catch (Exception e) {
                e.printStackTrace();
                if (getActivity() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("result", false);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        } else if (getActivity() != null) {
            Intent intent = new Intent();
            intent.putExtra("result", false);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View view = layoutInflater.inflate(R.layout.fragment_fileselectaudio, viewGroup, false);

        // Without a constructor listener, the host activity must implement FileChooserListener, or
        // the cast throws ClassCastException.
        context = getActivity();
        if (listener == null) {
            listener = (FileChooserListener) getActivity();
        }
        entries = new ArrayList<>();
        pathItems = new ArrayList<>();
        fileList = view.findViewById(R.id.mlist);
        pathList = view.findViewById(R.id.ll_listview_top);
        noData = view.findViewById(R.id.tv_no_data);
        noData.setVisibility(View.GONE);

        // The trailing slash matches the first root spelling in goBack, so going back from the
        // start screen finishes the activity.
        currentPath = "/storage/emulated/0/";
        loadDirectory(currentPath);

        return view;
    }

    /**
     * Horizontal path row; each item reloads the folder it names.
     */
    public class PathAdapter extends RecyclerView.Adapter<PathAdapter.PathViewHolder> {
        public ArrayList<TextPair> paths;

        @Override
        public int getItemCount() {
            return paths.size();
        }

        @Override
        public void onBindViewHolder(PathViewHolder holder, @SuppressLint("RecyclerView") int i) {
            holder.top.setText(paths.get(i).first);
            // The handler looks up paths by the bound index at click time; paths is the fragment's
            // pathItems, which each load rebuilds alongside a new adapter.
            holder.top.setOnClickListener(view -> {
                currentPath = paths.get(i).second;
                FileSelectFragment.this.loadDirectory(currentPath);
            });
        }

        public PathAdapter(Context context, ArrayList<TextPair> items) {
            paths = items;
        }

        @Override
        public PathViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new PathViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.top_adapter, viewGroup,false));
        }

        public class PathViewHolder extends RecyclerView.ViewHolder {
            public TextView top;

            public PathViewHolder( View view) {
                super(view);
                top = view.findViewById(R.id.tv_top);
            }
        }
    }

    /**
     * Rows for entries; a folder tap navigates into the folder and a file tap reports the file.
     */
    public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {
        public Context context;
        public ArrayList<FileEntry> entries;

        @Override
        public void onBindViewHolder(FileViewHolder fileViewHolder, int i) {

            FileEntry fileData = entries.get(i);
            fileViewHolder.nameView.setText(fileData.name);
            try {
                // Only entries flagged as folder or file get an icon; Glide failures are swallowed
                // and the icon stays as it was.
                if (fileData.isDirectory()) {
                    Glide.with(context).load(R.drawable.floder).into(fileViewHolder.iconView);
                } else if (fileData.isFile()) {
                    Glide.with(context).load(R.drawable.ic_sb_play_circle).into(fileViewHolder.iconView);
                }
            } catch (Exception e) {
            }
            fileViewHolder.rowView.setOnClickListener(view -> {
                if (fileData.directory) {
                    pathItems.add(new TextPair(fileData.name, fileData.path));
                    currentPath = fileData.path;
                    loadDirectory(currentPath);
                } else if (fileData.file) {

                    // The position is the index in the sorted list on screen, not in the folder's
                    // listing order.
                    listener.onFileChosen(fileData.path, i);

                }
            });

        }

        public FileAdapter(Context context, ArrayList<FileEntry> entries) {
            this.entries =entries;
            this.context =context;
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        @Override
        public FileViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new FileViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dir_listview_content, viewGroup,false));
        }

        public class FileViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public ImageView iconView;
            public RelativeLayout rowView;

            public FileViewHolder( View view) {
                super(view);
                nameView = view.findViewById(R.id.txt_name_folderr);
                iconView = view.findViewById(R.id.img_folderr);
                rowView = view.findViewById(R.id.rl_main_folder);
            }
        }
    }

    /**
     * Receives the chosen file's path and its row index in the current list.
     */
    public interface FileChooserListener {
        void onFileChosen(String path, int position);
    }
}
