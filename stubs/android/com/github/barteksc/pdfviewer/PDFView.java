// Stand-in for android-pdf-viewer's PDFView (rendering needs native code): shows that a PDF is
// loaded and its size.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PDFView extends TextView {
    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(bytes);
    }

    public class Configurator {
        private final byte[] bytes;

        Configurator(byte[] bytes) {
            this.bytes = bytes;
        }

        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        /**
         * Shows a line with the byte count instead of rendering pages, as the library does.
         */
        public void load() {
            setText("PDF document loaded (" + bytes.length + " bytes)");
        }
    }
}
