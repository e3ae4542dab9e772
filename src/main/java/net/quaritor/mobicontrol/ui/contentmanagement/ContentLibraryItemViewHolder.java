/*
 * Binds one content library row to a ContentItem, drawing folders and files differently. Folders
 * show their file count and total size from the view model's storage. Files show a date and size,
 * an icon chosen by file name, a banner, and either the open/download button or download progress.
 * Which of those appears depends on the item's download state and the job held by the helper's
 * download manager. Views are looked up on the first bind and reused for later items.
 */
package net.quaritor.mobicontrol.ui.contentmanagement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Optional;

import app.util2.FileSizeFormatter;

import strings.ContextWrapperHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.quaritor.mobicontrol.core.R;

import app.content.DownloadJob;
import app.content.DownloadState;
import app.content.ContentItem;
import app.content.FolderInfo;
import app.content.FileIconResolver;

class ContentLibraryItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Progress is shown as a percentage, so the bar's maximum is 100.
     */
    private static final int MAX_PROGRESS_BAR = 100;

    private final ContentLibraryViewModel contentLibraryViewModel;
    private final ContextWrapperHolder stringRetriever;

    private TextView banner;
    private TextView button;
    private TextView descriptionTextView;
    private TextView nameTextView;
    private TextView downloadPendingTextView;

    private ImageView icon;
    private ImageView cancelBtn;
    private ProgressBar progressBar;

    /**
     * Created once on first bind and reused; formats dates as year/month/day in the default
     * locale.
     */
    private DateFormat dateFormat;
    /**
     * File name whose icon is currently drawn, used to skip resetting the same icon on rebind;
     * folder binds set it to null.
     */
    private String iconSourceFile;
    private ViewGroup progressContainer;
    private TextView progressCounter;

    ContentLibraryItemViewHolder(View itemView, Context context, ContentLibraryViewModel contentLibraryViewModel) {
        super(itemView);
        this.contentLibraryViewModel = contentLibraryViewModel;
        this.stringRetriever = new ContextWrapperHolder(context);
    }

    /**
     * Idle layout: description and action button are visible, all progress views are hidden, and
     * the pending text is gone.
     */
    private void displayInformationState() {
        progressBar.setVisibility(View.INVISIBLE);
        descriptionTextView.setVisibility(View.VISIBLE);
        downloadPendingTextView.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.INVISIBLE);
        progressCounter.setVisibility(View.INVISIBLE);

    }

    /**
     * Hides the description and button and shows the cancel button. Before any bytes arrive, only
     * the pending text shows. Once bytes arrive it switches to a determinate bar: 250 of 1000
     * bytes gives 250 * 100 / 1000 = 25, shown as "25%".
     */
    private void displayProgressState(DownloadJob downloadJob) {
        descriptionTextView.setVisibility(View.GONE);
        downloadPendingTextView.setVisibility(View.VISIBLE);
        button.setVisibility(View.INVISIBLE);
        cancelBtn.setVisibility(View.VISIBLE);
        if (downloadJob.getDownloadedBytes() > 0) {
            // Multiplying before dividing keeps integer division from rounding partial downloads
            // down to zero.
            int percentage = (int) (downloadJob.getDownloadedBytes() * 100 / downloadJob.getTotalBytes());
            downloadPendingTextView.setVisibility(View.GONE);
            progressContainer.setVisibility(View.VISIBLE);
            progressCounter.setVisibility(View.VISIBLE);
            progressCounter.setText(percentage + "%");
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(false);
            progressBar.setMax(MAX_PROGRESS_BAR);
            progressBar.setProgress(percentage);
        } else {
            progressContainer.setVisibility(View.GONE);
            progressCounter.setVisibility(View.INVISIBLE);
        }

    }

    private void fillFileItem(ContentItem item) {
        updateFileSizeAndLastModDate(item.getFileSize(), item.getLastModified());
        // The icon is reset when nothing is drawn, when a folder bind cleared the cached name, or
        // when the file name changed, since holders are reused across rows.
        if (icon.getDrawable() == null || iconSourceFile == null || !iconSourceFile.equals(item.getFileName())) {
            iconSourceFile = item.getFileName();
            icon.setImageResource(FileIconResolver.iconForFileName(item.getFileName()));
        }
        setBanner(item);
        processDownloadState(item);
        if (item.isDownloaded()) {
            button.setText(R.string.content_library_button_open);
        } else {
            button.setText(R.string.content_library_button_download);
        }
    }

    /**
     * The folder summary comes from storage by item id. The description reads the count, " Files",
     * a middle dot, then the formatted total size.
     */
    private void fillFolderItem(ContentItem item) {
        final FolderInfo folderInfo = contentLibraryViewModel.getStorage().getFolderSummary(item.getId());
        final int filesCount = folderInfo.getFileCount();
        final long sizeCount = folderInfo.getTotalSize();

        setBanner(item);

        final String filesAndSize = filesCount + " Files" +
                "  " +
                '\u00b7' +
                "  " +
                FileSizeFormatter.formatSize(stringRetriever, sizeCount);

        descriptionTextView.setText(filesAndSize);
        icon.setImageResource(R.drawable.ic_content_library_folder);
        iconSourceFile = null;
    }

    /**
     * A downloaded item always shows the idle layout, even if a job still exists. Otherwise an
     * existing job selects the progress layout.
     */
    private void processDownloadState(ContentItem item) {
        if (item.isDownloaded()) {
            displayInformationState();
            return;
        }
        Optional<DownloadJob> downloadJob =
                contentLibraryViewModel.getContentLibraryHelper().getDownloadManager().getJob(item.getSourceId(), item.getVersion());
        if (downloadJob.isPresent()) {
            displayProgressState(downloadJob.get());
        } else if (contentLibraryViewModel.getContentLibraryHelper().getDownloadState(item) == DownloadState.QUEUED) {
            downloadPendingTextView.setVisibility(View.VISIBLE);
            button.setVisibility(View.INVISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);
        } else {
            displayInformationState();
        }
    }

    /**
     * Expiring takes priority over new when both hold; if neither holds, the banner is hidden.
     */
    private void setBanner(ContentItem item) {
        if (item.isExpiring()) {
            banner.setBackgroundResource(R.drawable.content_library_banner_expired);
            banner.setText(R.string.cm_expiring);
            banner.setVisibility(View.VISIBLE);

        } else if (item.isNew()) {
            banner.setBackgroundResource(R.drawable.content_library_banner_new);
            banner.setText(R.string.cm_new);
            banner.setVisibility(View.VISIBLE);

        } else {
            banner.setVisibility(View.GONE);
        }
    }

    private void updateFileSizeAndLastModDate(long size, long lastModified) {
        final String fileSizeAndModifiedDate = dateFormat.format(new Date(lastModified)) +
                "  " +
                '\u00b7' +
                "  " +
                FileSizeFormatter.formatSize(stringRetriever, size);

        descriptionTextView.setText(fileSizeAndModifiedDate);
    }

    /**
     * progressBar stands in for all the views: they are all assigned together on the first bind,
     * so a non-null bar means the lookups are done. Folder or file is then chosen per item,
     * because a recycled holder may show either kind.
     */
    void bind(ContentItem item) {
        if (progressBar == null) {
            banner = itemView.findViewById(R.id.cm_banner);
            button = itemView.findViewById(R.id.cm_button);
            descriptionTextView = itemView.findViewById(R.id.cm_item_description);
            nameTextView = itemView.findViewById(R.id.cm_item_name);
            icon = itemView.findViewById(R.id.cm_icon);
            dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            downloadPendingTextView = itemView.findViewById(R.id.cm_item_download_pending);
            progressBar = itemView.findViewById(R.id.progress);
            progressContainer = itemView.findViewById(R.id.progress_container);
            cancelBtn = itemView.findViewById(R.id.cancel_btn);
            progressCounter = itemView.findViewById(R.id.progress_counter);
            progressBar.setMax(MAX_PROGRESS_BAR);
        }

        nameTextView.setText(item.getName());
        if (item.isFolder()) {
            fillFolderItem(item);
        } else {
            fillFileItem(item);
        }
    }

    /**
     * Returns null before the first bind, since views are only looked up there.
     */
    View getButton() {
        return button;
    }

    View getCancelButton() {
        return cancelBtn;
    }
}
