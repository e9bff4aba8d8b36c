package app.creations;

import android.os.Bundle;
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

/**
 * Previews watermark text over an image. Every setting comes from setWatermark and is applied when
 * the view is created.
 */
public class WatermarkPreviewFragment extends Fragment {
    private String imagePath;
    private int alpha;
    private String paperSize;
    private String position;
    private String text;
    private int textColor;
    private int textSize;

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View findViewById = view.findViewById(R.id.preview_image);
        TextView textView = (TextView) view.findViewById(R.id.preview_text);
        try {
            ImageView imageView = (ImageView) findViewById;
            FragmentActivity activity = getActivity();
            Objects.requireNonNull(activity);
            Glide.with(activity).asBitmap().load(this.imagePath).into(imageView);
            int i = getResources().getDisplayMetrics().heightPixels;
            // A null position or paperSize throws here. The exception is caught, so text, color,
            // size and alpha are not applied.
            String str = this.position;
            char c = 65535;
            // This is the compiled form of a switch on strings: hashCode picks the case and equals
            // confirms it. Unknown positions leave c at 65535, and the text view keeps its
            // inflated layout.
            switch (str.hashCode()) {
                case -173809579:
                    if (str.equals("Diagonal")) {
                        c = 2;
                        break;
                    }
                    break;
                case 84277:
                    if (str.equals("Top")) {
                        c = 0;
                        break;
                    }
                    break;
                case 1995605579:
                    if (str.equals("Bottom")) {
                        c = 3;
                        break;
                    }
                    break;
                case 2014820469:
                    if (str.equals("Center")) {
                        c = 1;
                        break;
                    }
                    break;
            }
            if (c != 0) {
                if (c != 1) {
                    if (c != 2) {
                        if (c == 3) {
                            try {
                                // -1/-2 are MATCH_PARENT/WRAP_CONTENT and rule 12 is
                                // ALIGN_PARENT_BOTTOM. The bottom margin is one eighth of the
                                // screen height, e.g. 1920 px gives 240 px.
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
                                layoutParams.addRule(12);
                                layoutParams.setMargins(2, 0, 2, i / 8);
                                textView.setLayoutParams(layoutParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-1, -1);
                            // Rule 13 is CENTER_IN_PARENT and gravity 17 is CENTER. The text is
                            // rotated 45 degrees counter-clockwise.
                            layoutParams2.addRule(13);
                            textView.setLayoutParams(layoutParams2);
                            textView.setRotation(-45.0f);
                            textView.setGravity(17);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                } else {
                    try {
                        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(-1, -1);
                        layoutParams3.addRule(13);
                        textView.setGravity(17);
                        textView.setLayoutParams(layoutParams3);
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            } else {
                try {
                    RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(-1, -2);
                    // The top margin is one ninth of the screen height, rounded down: 1920 px
                    // gives 213 px. Rule 10 is ALIGN_PARENT_TOP.
                    layoutParams4.setMargins(0, i / 9, 0, 0);
                    layoutParams4.addRule(10);
                    textView.setLayoutParams(layoutParams4);
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
            textView.setTextColor(this.textColor);
            textView.setText(this.text);
            String str2 = this.paperSize;
            char c2 = 65535;
            int hashCode = str2.hashCode();
            // 2064, 2065 and 2066 are the hash codes of "A1", "A2" and "A3", e.g. 'A'*31 + '1' =
            // 65*31 + 49 = 2064.
            if (hashCode != 2064) {
                if (hashCode != 2065) {
                    if (hashCode == 2066 && str2.equals("A3")) {
                        c2 = 2;
                    }
                } else if (str2.equals("A2")) {
                    c2 = 1;
                }
            } else if (str2.equals("A1")) {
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
            textView.setTextSize(textSize);
            // Maps alpha from 0..255 to 0..1, e.g. 128 gives about 0.50.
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
     * Only stores the values; nothing is drawn until the view is created.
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
