/*
 * Stand-in for android-pdf-viewer's PDFView. The real viewer draws pages through the native
 * PDFium library, which cannot load on a desktop JVM; this plain view renders no page. It takes
 * the file, counts its pages (the PDF's "/Type /Page" objects) and shows that it is loaded: the
 * file name, the page count and the file size.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private File file;
    private int pageCount;
    private int currentPage;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    private void load(File file, int defaultPage) {
        this.file = file;
        pageCount = 0;
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            Matcher matcher = PAGE.matcher(text);
            while (matcher.find()) pageCount++;
        } catch (IOException ignored) {
            // An unreadable file shows as a document of no pages.
        }
        currentPage = Math.max(0, Math.min(defaultPage, pageCount - 1));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (file == null) return;
        float line = paint.getTextSize() * 1.5f;
        float x = getPaddingLeft() + line;
        float y = getPaddingTop() + line;
        canvas.drawText(file.getName(), x, y, paint);
        canvas.drawText("Page " + (pageCount == 0 ? 0 : currentPage + 1) + " / " + pageCount, x, y + line, paint);
        canvas.drawText((file.length() + 1023) / 1024 + " KB", x, y + 2 * line, paint);
    }

    /** Options for the document, applied by load(). */
    public class Configurator {
        private final File file;
        private int defaultPage;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /** No pages are shown here to swipe: accepted and left at that. */
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public void load() {
            PDFView.this.load(file, defaultPage);
        }
    }
}
