/*
 * Turns one PDF into a plain text file. onCreate relabels the shared layout, reads the source path
 * and builds a PdfFileJob whose write hook is extractText; tapping pdfCreate starts that job with
 * the path. extractText only reads the PDF with iText and writes its text, returning whether that
 * succeeded.
 */
package com.ralrodor.pdf.converter.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.ralrodor.pdf.converter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import util.PdfFileJob;

/**
 * Extracts the text of every page of the PDF at the "path" extra into "<name>.txt" through
 * PdfFileJob: written to "<app storage>/PDF All", published to Documents/PDF All (where the
 * creations "Text files" tab lists it), then the success dialog, whose dismissal returns to
 * MainPageActivity. Reuses the invert_pages layout, relabelled.
 */
public class ExtractTextActivity extends AppCompatActivity {

    /**
     * Null when the intent has no "path" extra.
     */
    private String filePath;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invert_pages);
        // Any failure while wiring the views is only logged, which leaves the screen without a
        // working button.
        try {
            ImageView back = findViewById(R.id.back_button);
            TextView path = findViewById(R.id.select_path);
            FrameLayout pdfCreate = findViewById(R.id.pdfCreate);
            TextView info = findViewById(R.id.invert_pdf_info);
            TextView createPdf = findViewById(R.id.create_pdf);
            TextView mainText = findViewById(R.id.text_pdf_main);
            mainText.setText("Extract Text");
            createPdf.setText("Extract Text");
            info.setVisibility(View.GONE);
            back.setOnClickListener(v -> onBackPressed());
            filePath = getIntent().getStringExtra("path");
            path.setText(filePath);
            PdfFileJob textExtractor = new PdfFileJob(this, "Extract text...", "Extract Text Name", "ExtractTextFile",
                    "txt", "Text successfully extracted") {
                @Override
                protected boolean write(String input, File output) {
                    return extractText(input, output);
                }
            };
            // filePath is read at tap time, not when the listener is created.
            pdfCreate.setOnClickListener(v -> textExtractor.start(filePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the text of pages 1..n, one after another, to output.
     */
    private static boolean extractText(String input, File output) {
        try {
            PdfReader reader = new PdfReader(input);
            // Written as UTF-8 regardless of the device's default charset.
            Writer writer = new OutputStreamWriter(new FileOutputStream(output), StandardCharsets.UTF_8);
            // iText numbers pages from 1, so the loop runs from 1 to getNumberOfPages inclusive.
            for (int i = 1; i <= reader.getNumberOfPages(); i++) {
                writer.write(PdfTextExtractor.getTextFromPage(reader, i));
                // A newline after each page keeps the last line of one page from joining the first
                // line of the next.
                writer.write("\n");
            }
            writer.close();
            reader.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
