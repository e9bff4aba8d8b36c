package app.creations;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.ralrodor.pdf.converter.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * Dialog that shows the image at imagePath in a subsampling view, with a close button.
 */
public class ExpandImageDialog extends DialogFragment {
    private Activity activity;
    private String imagePath;

    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested on the new dialog before any content is set, as window features require.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private void onCloseClicked(View view) {
        try {
            if (activity != null) {
                // When the context is an Activity, close goes through the host's back handling.
                // Otherwise dismiss() is used.
                activity.onBackPressed();
            } else {
                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before the view is created; the path is read once in onCreateView.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override // androidx.fragment.app.DialogFragment
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Stays null for contexts that are not Activities.
            this.activity = (Activity) context;
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View dialogView = layoutInflater.inflate(R.layout.dialog_expand_image, viewGroup, false);
        ((SubsamplingScaleImageView) dialogView.findViewById(R.id.preview_image_dialog)).setImage(ImageSource.uri(this.imagePath));
        dialogView.findViewById(R.id.bt_close).setOnClickListener(view -> onCloseClicked(view));
        return dialogView;
    }
}
