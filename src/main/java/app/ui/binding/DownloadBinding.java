/*
 * Binds the download screen's views to typed fields: an ad container, the download button, a chip
 * group, current and total progress bars with their text views, single-file and multi-file
 * description texts, a size label and a toolbar. inflate builds the view tree detached and passes
 * it to bind. bind looks up all eleven children in a fixed order and builds the binding only if
 * each one exists. The first absent id ends the search and is reported by resource name in a
 * NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.syrania.skinnyyoga.R;
import com.google.android.material.chip.ChipGroup;

public final class DownloadBinding implements androidx.viewbinding.ViewBinding {
    /**
     * Root view of the inflated layout, returned by getRoot; the children are held in the public
     * fields below.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout adContainer;

    @NonNull
    public final AppCompatButton btnDownload;

    @NonNull
    public final ChipGroup clipGroup;

    @NonNull
    public final ProgressBar currentProgressBar;

    @NonNull
    public final TextView currentRatioTv;

    @NonNull
    public final TextView downloadingSingleFileDescription;

    @NonNull
    public final TextView downloadingVariousFilesDescription;

    @NonNull
    public final TextView sizeTv;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final ProgressBar totalProgressBar;

    @NonNull
    public final TextView totalTv;

    private DownloadBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout adContainer,
            @NonNull AppCompatButton btnDownload, @NonNull ChipGroup clipGroup,
            @NonNull ProgressBar currentProgressBar, @NonNull TextView currentRatioTv,
            @NonNull TextView downloadingSingleFileDescription,
            @NonNull TextView downloadingVariousFilesDescription, @NonNull TextView sizeTv,
            @NonNull Toolbar toolbar, @NonNull ProgressBar totalProgressBar,
            @NonNull TextView totalTv) {
        this.rootView = rootView;
        this.adContainer = adContainer;
        this.btnDownload = btnDownload;
        this.clipGroup = clipGroup;
        this.currentProgressBar = currentProgressBar;
        this.currentRatioTv = currentRatioTv;
        this.downloadingSingleFileDescription = downloadingSingleFileDescription;
        this.downloadingVariousFilesDescription = downloadingVariousFilesDescription;
        this.sizeTv = sizeTv;
        this.toolbar = toolbar;
        this.totalProgressBar = totalProgressBar;
        this.totalTv = totalTv;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DownloadBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience overload with no parent, so the result is never added to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DownloadBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view as the layout root; with true, inflate would
        // return the parent instead and bind would search from it.
        View root = inflater.inflate(R.layout.activity_download, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DownloadBinding bind(@NonNull View rootView) {
        int id;
        // Labeled block acting as a single exit: every lookup that returns null breaks out with id
        // still set to that lookup's id.
        missingId: {
            id = R.id.ad_container;
            FrameLayout adContainer = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (adContainer == null) {
                break missingId;
            }

            id = R.id.btn_download;
            AppCompatButton btnDownload = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (btnDownload == null) {
                break missingId;
            }

            id = R.id.clipGroup;
            ChipGroup clipGroup = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (clipGroup == null) {
                break missingId;
            }

            id = R.id.current_progress_bar;
            ProgressBar currentProgressBar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (currentProgressBar == null) {
                break missingId;
            }

            id = R.id.current_ratio_tv;
            TextView currentRatioTv = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (currentRatioTv == null) {
                break missingId;
            }

            id = R.id.downloading_single_file_description;
            TextView downloadingSingleFileDescription = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (downloadingSingleFileDescription == null) {
                break missingId;
            }

            id = R.id.downloading_various_files_description;
            TextView downloadingVariousFilesDescription = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (downloadingVariousFilesDescription == null) {
                break missingId;
            }

            id = R.id.size_tv;
            TextView sizeTv = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (sizeTv == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // Lookups run in alphabetical field order, so when several views are absent only the
            // first one in this order is reported.
            id = R.id.total_progress_bar;
            ProgressBar totalProgressBar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (totalProgressBar == null) {
                break missingId;
            }

            id = R.id.total_tv;
            TextView totalTv = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (totalTv == null) {
                break missingId;
            }

            // The cast requires the layout root to be a LinearLayout; any other root type throws
            // ClassCastException instead of the missing-view error.
            return new DownloadBinding((LinearLayout) rootView, adContainer, btnDownload, clipGroup,
                    currentProgressBar, currentRatioTv, downloadingSingleFileDescription,
                    downloadingVariousFilesDescription, sizeTv, toolbar, totalProgressBar, totalTv);
        }
        // getResourceName turns the numeric id into a readable name for the message; this point is
        // reached only through a break.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception means a required view is missing from the layout; callers never receive a
        // partial binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
