/*
 * Gives a screen for removing a PDF password by reusing the invert_pages layout with relabelled
 * texts. onCreate reads the "path" extra from the launching intent, shows it, and wires the back
 * arrow and the action frame. Tapping the action frame hands the stored path to a new
 * RemovePasswordDialog. Each handler prints and swallows its exceptions, so a missing view only
 * leaves part of the screen wired.
 */
package com.ralrodor.pdf.converter.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrodor.pdf.converter.R;

import pdf.util.RemovePasswordDialog;

public class RemovePasswordActivity extends AppCompatActivity {
    /**
     * Set once in onCreate from the "path" extra; it is null when the intent lacks that extra, and
     * a null is passed on to the dialog unchanged.
     */
    private String filePath;
    private void onBackClicked(View v) {
        try {
            onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fresh dialog is built on every tap, so repeated taps do not reuse earlier dialog state.
     */
    private void onRemovePasswordClicked(View v) {
        try {
            RemovePasswordDialog removePasswordDialog = new RemovePasswordDialog(RemovePasswordActivity.this);
            removePasswordDialog.show(filePath, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invert_pages);
        try {
            ImageView back = findViewById(R.id.back_button);
            TextView path = findViewById(R.id.select_path);
            FrameLayout removePasswordButton = findViewById(R.id.pdfCreate);
            TextView infoText = findViewById(R.id.invert_pdf_info);
            TextView createPdfText = findViewById(R.id.create_pdf);
            TextView mainText = findViewById(R.id.text_pdf_main);
            mainText.setText("Remove Password");
            createPdfText.setText("Remove Password");
            infoText.setVisibility(View.GONE);
            back.setOnClickListener(this::onBackClicked);
            // Read before the action listener is attached, so a tap always sees the path shown in
            // the text view.
            filePath = this.getIntent().getStringExtra("path");
            path.setText(filePath);

            Dialog dialog = new Dialog(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            }

            View root = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loading_dialog, null);
            dialog.setContentView(root);

            TextView textView = root.findViewById(R.id.dialog_loading_text);
            textView.setText("Inverted pdf file...");

            // Attached last: if any earlier lookup throws, the catch skips this line and the
            // action frame stays without a handler.
            removePasswordButton.setOnClickListener(this::onRemovePasswordClicked);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
