/*
 * Binds DownloadInfo entries to DownloadItemHolder rows on the downloads page. The items list is
 * read by position in getItemCount, getItemId and onBindViewHolder, so changes to it must be
 * announced to the RecyclerView. Binding builds a subtitle from the state name, sizes, percentage,
 * speed and time left, and sets a 0–1000 progress value. It picks the primary button label from
 * the state, and tags both buttons with the download id plus ":action" or ":remove".
 */
package app.ui;

import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.accessibility.SortLabels;

import com.galtalix.player.workspace.WorkspaceActivity;

import app.download.DownloadInfo;

import java.util.ArrayList;
import java.util.Locale;

public final class DownloadListAdapter extends RecyclerView.Adapter {
    public final DownloadsPage host;
    public ArrayList items = new ArrayList();

    public DownloadListAdapter(DownloadsPage downloadsPage) {
        this.host = downloadsPage;
        // Stable ids let RecyclerView keep rows matched to the same downloads across updates; they
        // come from getItemId below.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int i) {
        // Reads the first 15 characters of the id as hexadecimal. Fifteen hex digits are at most
        // 60 bits, so the value always fits in a positive long. An id shorter than 15 characters,
        // or with non-hex characters in that span, throws.
        return Long.parseLong(((DownloadInfo) this.items.get(i)).id.substring(0, 15), 16);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int i) {
        DownloadItemHolder downloadItemHolder = (DownloadItemHolder) itemHolder;
        DownloadInfo downloadInfo = (DownloadInfo) this.items.get(i);
        TextView errorView = downloadItemHolder.errorView;
        ProgressBar progressBar = downloadItemHolder.progressBar;
        downloadItemHolder.progressListener = downloadInfo;
        downloadItemHolder.titleView.setText(downloadInfo.title);
        TextView actionButton = downloadItemHolder.primaryButton;
        actionButton.setTag(downloadInfo.id + ":action");
        View removeButton = downloadItemHolder.removeButton;
        removeButton.setTag(downloadInfo.id + ":remove");
        String downloadStateText = SortLabels.stateName(downloadInfo.state).toLowerCase(Locale.ROOT);
        // Capitalizes only the first letter, e.g. a state name DOWNLOADING becomes Downloading; an
        // empty name would throw here.
        String stateLabel = Character.toUpperCase(downloadStateText.charAt(0)) + downloadStateText.substring(1);
        WorkspaceActivity workspaceActivity = downloadItemHolder.host.activity;
        String sizeText = Formatter.formatFileSize(workspaceActivity, downloadInfo.bytesDownloaded);
        if (downloadInfo.totalBytes > 0) {
            // The percentage is clamped at 100: 300 of 1200 bytes gives 25%, and 1300 of 1200
            // gives 100%. It is added only when the total is known.
            sizeText = sizeText + " / " + Formatter.formatFileSize(workspaceActivity, downloadInfo.totalBytes) + " · " + Math.min(100, (int) ((((double) downloadInfo.bytesDownloaded) * 100.0d) / ((double) downloadInfo.totalBytes))) + "%";
        }
        // In state 2 the progress field is read as a speed in bytes per second. Time left is added
        // only when the remaining byte count is positive.
        if (downloadInfo.state == 2 && downloadInfo.progress > 0.0d) {
            sizeText = sizeText + " · " + Formatter.formatFileSize(workspaceActivity, (long) downloadInfo.progress) + "/s";
            long remainingBytes = downloadInfo.totalBytes - downloadInfo.bytesDownloaded;
            if (remainingBytes > 0) {
                long secondsLeft = (long) (remainingBytes / downloadInfo.progress);
                StringBuilder builder = new StringBuilder();
                builder.append(sizeText);
                builder.append(" · ");
                StringBuilder timeLeft = new StringBuilder();
                // For example, 9,000,000 bytes left at 1,000,000 B/s is 9 s, shown as <1 min;
                // 7,500 s shows as 2 hr 5 min.
                timeLeft.append(secondsLeft < 60 ? "<1 min" : secondsLeft < 3600 ? (secondsLeft / 60) + " min" : (secondsLeft / 3600) + " hr " + ((secondsLeft % 3600) / 60) + " min");
                timeLeft.append(" left");
                builder.append(timeLeft.toString());
                sizeText = builder.toString();
            }
        }
        TextView subtitleView = downloadItemHolder.subtitleView;
        StringBuilder subtitle = new StringBuilder();
        subtitle.append(stateLabel);
        subtitle.append(" · ");
        subtitle.append(sizeText);
        subtitleView.setText(subtitle.toString());
        // The bar runs as indeterminate only when the total is unknown during state 2; otherwise
        // it shows the fixed value set next.
        progressBar.setIndeterminate(downloadInfo.totalBytes <= 0 && downloadInfo.state == 2);
        // Progress uses a 0–1000 scale, so 300 of 1200 bytes gives 250. It stays at 0 when the
        // total is unknown.
        progressBar.setProgress(downloadInfo.totalBytes <= 0 ? 0 : (int) Math.min(1000.0d, (downloadInfo.bytesDownloaded * 1000.0d) / downloadInfo.totalBytes));
        progressBar.setVisibility(downloadInfo.isComplete() ? View.GONE : View.VISIBLE);
        errorView.setText(downloadInfo.errorMessage);
        errorView.setVisibility(downloadInfo.errorMessage.isEmpty() ? View.GONE : View.VISIBLE);
        String actionText;
        if (downloadInfo.isComplete()) {
            actionText = "Play";
        } else {
            int state = downloadInfo.state;
            // States 1 and 2 offer Pause, state 4 offers Retry, and any other incomplete state
            // offers Resume.
            actionText = (state == 2 || state == 1) ? "Pause" : state == 4 ? "Retry" : "Resume";
        }
        actionButton.setText(actionText);
        // Pairing the button label with the title lets screen readers tell apart the buttons of
        // different rows.
        actionButton.setContentDescription(actionButton.getText() + " " + downloadInfo.title);
        removeButton.setContentDescription("Remove " + downloadInfo.title);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder downloadItemHolder = new DownloadItemHolder(this.host);
        // The cast requires the parent to be the RecyclerView itself. The values -1 and -2 mean
        // MATCH_PARENT width and WRAP_CONTENT height, converted to the layout manager's own params
        // type.
        ViewGroup.MarginLayoutParams params = ((RecyclerView) viewGroup).getLayoutManager().generateLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        WorkspaceActivity workspaceActivity = this.host.activity;
        // Side and bottom margins are added only in phone layout; in other layouts the generated
        // params keep their defaults.
        if (workspaceActivity.isPhoneLayout()) {
            params.leftMargin = params.rightMargin = UiStyle.dpToPxInt(workspaceActivity, 14.0f);
            params.bottomMargin = UiStyle.dpToPxInt(workspaceActivity, 12.0f);
        }
        downloadItemHolder.itemView.setLayoutParams(params);
        return downloadItemHolder;
    }
}
