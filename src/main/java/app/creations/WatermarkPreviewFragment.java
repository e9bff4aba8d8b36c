/*
 * Previews a text watermark over an image. setWatermark stores the image path, text, size, color,
 * position, opacity and paper size, and onViewCreated applies them to a preview image and a text
 * view in a RelativeLayout. The position chooses one of four layouts for the text, the paper size
 * lowers the text size and alpha sets its opacity. setWatermark must be called before the view is
 * created, since onViewCreated reads the values only once. A null position or paper size throws at
 * its hashCode call, and the catch then skips every step after it.
 */
package app.creations;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import com.ralrodor.pdf.converter.R;

import java.util.Objects;

public class WatermarkPreviewFragment extends Fragment {
    private String imagePath;
    /**
     * Opacity on a 0 to 255 scale, turned into a 0 to 1 view alpha.
     */
    private int alpha;
    private String paperSize;
    private String position;
    private String text;
    private int textColor;
    private int textSize;

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View previewImage = view.findViewById(R.id.preview_image);
        TextView textView = view.findViewById(R.id.preview_text);
        try {
            ImageView imageView = (ImageView) previewImage;
            FragmentActivity activity = getActivity();
            Objects.requireNonNull(activity);
            // Glide loads the image asynchronously into the preview while the text layout is set
            // below.
            Glide.with(activity).asBitmap().load(this.imagePath).into(imageView);
            // The screen height in pixels sets the top and bottom margins.
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            String place = this.position;
            // c starts at 65535, which matches no branch below. The hashCode switch with its
            // equals checks maps Top to 0, Center to 1, Diagonal to 2 and Bottom to 3. Any other
            // position, including a different case such as top, leaves c at 65535, and the text
            // view keeps the layout from its XML.
            char c = 65535;
            switch (place.hashCode()) {
                case -173809579:
                    if (place.equals("Diagonal")) {
                        c = 2;
                        break;
                    }
                    break;
                case 84277:
                    if (place.equals("Top")) {
                        c = 0;
                        break;
                    }
                    break;
                case 1995605579:
                    if (place.equals("Bottom")) {
                        c = 3;
                        break;
                    }
                    break;
                case 2014820469:
                    if (place.equals("Center")) {
                        c = 1;
                        break;
                    }
                    break;
            }
            // The nested checks run one branch per index: 3 for bottom, 2 for diagonal, 1 for
            // center and 0 for top.
            if (c != 0) {
                if (c != 1) {
                    if (c != 2) {
                        if (c == 3) {
                            try {
                                // The bottom margin is one eighth of the screen height, e.g. 1920
                                // px gives 240 px.
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                layoutParams.setMargins(2, 0, 2, screenHeight / 8);
                                textView.setLayoutParams(layoutParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            // The text is rotated 45 degrees counter-clockwise.
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            textView.setLayoutParams(layoutParams);
                            textView.setRotation(-45.0f);
                            textView.setGravity(Gravity.CENTER);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                } else {
                    try {
                        // The centered text fills the parent and centers its content, so it sits
                        // in the middle without rotation.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        textView.setGravity(Gravity.CENTER);
                        textView.setLayoutParams(layoutParams);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            } else {
                try {
                    // Top placement wraps the text height and sits below the top edge by the
                    // margin.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The top margin is one ninth of the screen height, rounded down: 1920 px
                    // gives 213 px.
                    layoutParams.setMargins(0, screenHeight / 9, 0, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    textView.setLayoutParams(layoutParams);
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
            // Color and text are set for every position, including positions that match no branch.
            textView.setTextColor(this.textColor);
            textView.setText(this.text);
            String paper = this.paperSize;
            // As with position, c2 maps A1 to 0, A2 to 1 and A3 to 2, and any other paper size
            // leaves it at 65535.
            char c2 = 65535;
            int hashCode = paper.hashCode();
            if (hashCode != 2064) {
                if (hashCode != 2065) {
                    if (hashCode == 2066 && paper.equals("A3")) {
                        c2 = 2;
                    }
                } else if (paper.equals("A2")) {
                    c2 = 1;
                }
            } else if (paper.equals("A1")) {
                c2 = 0;
            }
            // The size is reduced by paper: A1 by 85, A2 by 65, A3 by 45, any other by 35. For
            // example, 120 with A2 gives 55. The stored field is left as set, so a recreated view
            // shows the same size.
            int textSize = this.textSize;
            if (c2 == 0) {
                textSize -= 85;
            } else if (c2 == 1) {
                textSize -= 65;
            } else if (c2 != 2) {
                textSize -= 35;
            } else {
                textSize -= 45;
            }
            // setTextSize with one argument takes the value in scaled pixels (sp).
            textView.setTextSize(textSize);
            // An alpha of 255 gives full opacity, 0 makes the text invisible and 128 gives about
            // 0.5.
            textView.setAlpha(this.alpha / 255.0f);
        } catch (Exception e5) {
            e5.printStackTrace();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = null;
        try {
            view = layoutInflater.inflate(R.layout.preview_water_mark_fragment, viewGroup, false);
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            return view;
        }
    }

    /**
     * Only stores the values; nothing is drawn until onViewCreated runs.
     */
    public void setWatermark(String imagePath, String text, int textSize, int textColor, String position, int alpha, String paperSize) {
        try {
            this.imagePath = imagePath;
            this.text = text;
            this.textColor = textColor;
            this.textSize = textSize;
            this.position = position;
            this.alpha = alpha;
            this.paperSize = paperSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
