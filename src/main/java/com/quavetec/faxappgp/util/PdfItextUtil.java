/*
 * The constructor creates and opens an A4 document that writes to the given path. Each string
 * passed to addTextToPdf becomes its own paragraph, and close finishes the document. Lines can
 * only be added between construction and close.
 */
package com.quavetec.faxappgp.util;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Writes text into an A4 PDF, a paragraph a line.
 */
public class PdfItextUtil {
    /**
     * A4 size in PDF points (1/72 inch), kept public for other code to use.
     */
    public static final float A4Width = PageSize.A4.getWidth();
    public static final float A4Height = PageSize.A4.getHeight();
    private final Document document;

    public PdfItextUtil(String pdfPath) throws FileNotFoundException, DocumentException {
        document = new Document(PageSize.A4);
        // The writer has to be attached before open; a document opened without a writer has
        // nowhere to write its content.
        PdfWriter.getInstance(document, new FileOutputStream(pdfPath));
        document.open();
    }

    public void addTextToPdf(String line) throws DocumentException {
        document.add(new Paragraph(line));
    }

    public void close() {
        document.close();
    }
}
