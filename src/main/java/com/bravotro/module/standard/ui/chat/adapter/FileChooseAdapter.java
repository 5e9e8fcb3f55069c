/*
 * Shows a list of files and folders in a RecyclerView, lets the user tick at most one file, and
 * narrows the list by a case-insensitive name search. The full list and the shown list hold the
 * same FileItem objects, so a tick made while filtered stays on its item when the filter changes.
 * Binding, selection, item lookup and the row count all use the shown list, which starts out as
 * the full list. Tapping a file's name or info line opens it in another app through a FileProvider
 * content URI. Folders show their entry count and can be neither ticked nor opened.
 */
package com.bravotro.module.standard.ui.chat.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.integration.selector.Constants;
import com.bravotro.module.standard.integration.selector.fileoperations.FileIcons;
import com.bravotro.module.standard.integration.selector.models.FileItem;
import com.bravotro.module.standard.integration.selector.settings.SelectorSettings;
import com.bravotro.module.standard.utils.FilenameUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The adapter is also the click listener for the name and info views, so onClick has to find the
 * tapped item through the view's tag.
 */
public class FileChooseAdapter extends RecyclerView.Adapter<FileChooseAdapter.FileViewHolder> implements Filterable, View.OnClickListener {

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Only the name and info views of file rows get this listener, and the item comes from the
        // tag set in onBindViewHolder.
        if (i == R.id.filename || i == R.id.filemodifiedinfo) {
            FileItem fileItem = (FileItem) v.getTag();
            if (fileItem != null && fileItem.getFile() != null) {
                // The MIME type comes from the extension alone: for "report.pdf" the lookup uses
                // "pdf", and an extension the map does not know gives a null type.
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String ext = FilenameUtils.getExtension(fileItem.getFile().getName());
                String type = mime.getMimeTypeFromExtension(ext);

                // The FileProvider authority is the app's package name followed by the
                // provider_path string resource; getUriForFile throws if no provider is declared
                // with that authority.
                String provider = context.getApplicationInfo().packageName + context.getString(R.string.provider_path);
                Uri uri = FileProvider.getUriForFile(context, provider, fileItem.getFile());
                intent.setDataAndType(uri, type);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // If no app on the device handles this type, startActivity throws and the user
                // gets a long toast instead of a crash.
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, context.getString(R.string.chat_no_app_to_handle), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Chooses which list is shown without ever changing the full list.
     */
    private class FileFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty query gives back the full list itself, not a copy. A query of "PDF"
            // keeps "Report.pdf" and "pdfs" but drops "notes.txt", because both sides are
            // lowercased.
            if (constraint != null && constraint.length() > 0) {
                List<FileItem> filteredFiles = new ArrayList<FileItem>();
                for (FileItem i : files)
                    if (i.getFile().getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filteredFiles.add(i);
                    }
                results.count = filteredFiles.size();
                results.values = filteredFiles;
            } else {
                results.count = files.size();
                results.values = files;
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering, swapping the shown list and redrawing
            // every row.
            filteredFiles = (ArrayList<FileItem>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Number of ticked files, shared by all rows; onCheckChanged uses it to allow only one.
     */
    private int selectCount = 0;

    public class FileViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView infoView;
        public ImageView iconView;
        public CheckBox checkBox;

        public FileViewHolder(View v) {
            super(v);
            this.nameView = v.findViewById(R.id.filename);
            this.infoView = v.findViewById(R.id.filemodifiedinfo);
            this.iconView = v.findViewById(R.id.file_icon);
            this.checkBox = v.findViewById(R.id.selectFile);
        }
    }

    private List<FileItem> files;
    /**
     * The list that is displayed: either the same list as files or a filtered list built by
     * FileFilter.
     */
    private List<FileItem> filteredFiles;
    /**
     * Set to single choice in the constructor and otherwise only read, by getChoiceMode.
     */
    private Constants.CHOICE_MODE choiceMode;
    private Context context;
    private FileFilter filter;

    /**
     * Both lists start as the same instance, so until a search runs, positions in the view match
     * positions in files.
     */
    public FileChooseAdapter(List<FileItem> files, Context context) {
        this.files = files;
        this.filteredFiles = files;
        this.choiceMode = Constants.CHOICE_MODE.SINGLE_CHOICE;
        this.context = context;
    }

    /**
     * Preselects an item
     *
     * @param position to select as the preselected item
     */
    public void selectItem(int position) {
        // The position is an index into the shown, possibly filtered, list, so after a search it
        // can name a different file than the same index in the full list.
        this.filteredFiles.get(position).setSelected(true);
        notifyDataSetChanged();
    }

    /**
     * Returns the selected items
     *
     * @return selected items
     */
    public List<FileItem> getSelectedItems() {
        List<FileItem> selItems = new ArrayList<FileItem>();
        // Only the shown list is scanned, so a ticked file hidden by the current filter is left
        // out of the result.
        for (FileItem item : filteredFiles) {
            if (item.isSelected()) {
                selItems.add(item);
            }
        }
        return selItems;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new FileFilter();
        }
        return filter;
    }

    @Override
    public int getItemCount() {
        return filteredFiles.size();
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_file_choose_list, parent, false);
        FileViewHolder holder = new FileViewHolder(v);
        return holder;
    }

    public ArrayList<String> getSelectedPaths() {
        List<FileItem> selectedFiles = getSelectedItems();
        if (selectedFiles == null || selectedFiles.size() == 0) {
            return new ArrayList<>();
        }

        ArrayList<String> paths = new ArrayList<>(selectedFiles.size());
        for (FileItem selectedFile : selectedFiles) {
            // Each entry is the selected file's absolute path, in the order of the shown list.
            paths.add(selectedFile.getFile().getAbsolutePath());
        }
        return paths;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        // The item is chosen by the holder's current adapter position; the same lookup is repeated
        // below for the size and the checked state.
        FileItem fileItem = filteredFiles.get(holder.getAdapterPosition());
        RdsContext.logger().e("size=" + filteredFiles.size() + "getAdapterPosition=" + holder.getAdapterPosition() + ",getLayoutPosition=" + holder.getLayoutPosition());
        File file = fileItem.getFile();
        holder.iconView.setImageResource(FileIcons.getIconResource(file));
        String filename = file.getName();

        // A folder gets its entry count appended, for example "Music (12)"; when the folder cannot
        // be listed, listFiles returns null and "(0)" is shown.
        if (file.isDirectory()) {
            if (file.listFiles() != null) {
                filename += " (" + file.listFiles().length + ")";
            } else {
                filename += " (0)";
            }
        }
        holder.nameView.setText(filename);
        try {
            Date lastModDate = new Date(file.lastModified());
            // The modified time is written as day, month and four-digit year, then hours on a
            // 24-hour clock, minutes and seconds.
            DateFormat formater = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            String sizeStr = "";
            // The size part stays empty unless the setting reads "true", compared without regard
            // to case.
            boolean displayFileSize = SelectorSettings.getShowFileSize("false", context).equalsIgnoreCase("true");
            if (displayFileSize) {
                sizeStr = filteredFiles.get(holder.getAdapterPosition()).getFileSize();
            }
            holder.infoView.setText(context.getString(R.string.chat_file_info, sizeStr, formater.format(lastModDate)));
        } catch (Exception e) {
        }

        if (file.isFile()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The listener is attached after the stored state is applied, so applying the state
            // does not run onCheckChanged.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(filteredFiles.get(holder.getAdapterPosition()).isSelected());
            // The lambda keeps the holder, so the position is looked up when the box changes, not
            // when the row was bound.
            holder.checkBox.setOnCheckedChangeListener((compoundButton, b) -> onCheckChanged(holder, compoundButton, b));

            // The tags carry the item to onClick.
            holder.infoView.setTag(fileItem);
            holder.nameView.setTag(fileItem);
            holder.infoView.setOnClickListener(this);
            holder.nameView.setOnClickListener(this);
        } else {
            // Views are recycled, so a folder row must hide the checkbox and drop any listeners a
            // file row left on the same views.
            holder.checkBox.setVisibility(View.GONE);
            holder.infoView.setOnClickListener(null);
            holder.nameView.setOnClickListener(null);
        }
    }

    /**
     * Single choice: a second check is refused with a toast and the box is unchecked again.
     * Unchecking a selected item lowers the count, clamped at zero, and clears the item's flag.
     */
    private void onCheckChanged(FileViewHolder holder, CompoundButton compoundButton, boolean b) {
        RdsContext.logger().e("b=" + b + ",mSelectCount=" + selectCount);
        if (b) {
            if (selectCount > 0) {
                NgnToastUtil.showCenter("最多只能选1个文件");
                // Unchecking here calls this method again with false; the item was never marked,
                // so that second call leaves selectCount as it was.
                holder.checkBox.setChecked(false);
            } else {
                // The first tick marks the item and raises the count to one.
                filteredFiles.get(holder.getAdapterPosition()).setSelected(true);
                selectCount++;
            }
        } else {
            // The count drops only when this item was the one marked, so unchecking a refused box
            // keeps the accepted selection counted.
            if (filteredFiles.get(holder.getAdapterPosition()).isSelected()) {
                selectCount--;
            }
            if (selectCount <= 0) {
                selectCount = 0;
            }
            // The box is already unchecked on this path, so setChecked does not fire the listener
            // again.
            holder.checkBox.setChecked(false);
            filteredFiles.get(holder.getAdapterPosition()).setSelected(false);
        }
    }

    public Constants.CHOICE_MODE getChoiceMode() {
        return this.choiceMode;
    }

    /**
     * The position indexes the shown list, as in selectItem.
     */
    public FileItem getItem(int position) {
        return filteredFiles.get(position);
    }
}
