package com.quavetec.faxappgp.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;
import com.quavetec.faxappgp.R;
import com.quavetec.faxappgp.bean.FaxItemBean;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The files of a fax: each fax keeps its images and PDFs in its own folder, named by its imageSrc.
 */
public class FileUtils {

    /**
     * The folder of a fax's files, made if missing; the path ends with a separator.
     */
    public static String getSdCardPath(Context context, String folderName) {
        File dir = new File(context.getFilesDir(), folderName);
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * A file for a path, a file:// address or a content:// address (copied into the cache).
     */
    public static File uriTofile(Activity activity, String path) {
        if (path.startsWith("content://")) {
            return new File(getRealPathFromURI(activity, Uri.parse(path)));
        }
        if (path.startsWith("file://")) {
            return new File(Uri.parse(path).getPath());
        }
        return new File(path);
    }

    /**
     * A readable file path for a shared or picked document; content is copied into the cache under
     * its display name.
     */
    public static String getRealPathFromURI(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String name = "share" + System.currentTimeMillis();
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File file = new File(activity.getCacheDir(), System.currentTimeMillis() + "_" + name);
        try (InputStream in = activity.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file.getPath();
    }

    /**
     * The paths of the documents a picker returned, one or several.
     */
    public static List<String> handleImageOnKitKat(Activity activity, Intent data) {
        List<String> paths = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                paths.add(getRealPathFromURI(activity, clipData.getItemAt(i).getUri()));
            }
        } else if (data.getData() != null) {
            paths.add(getRealPathFromURI(activity, data.getData()));
        }
        return paths;
    }

    /**
     * Deletes the image files of a page.
     */
    public static void delImg(FaxItemBean item) {
        for (String path : new String[]{item.getOriginalImg(), item.getCropImg(), item.getHandleImg(), item.getHandleSignImg()}) {
            if (ValueUtils.isStrNotEmpty(path)) {
                new File(path).delete();
            }
        }
    }

    /**
     * Builds an A4 PDF with one page a fax page, each image fitted to its page; returns its path, or
     * "" when it cannot be written.
     */
    public static String getPdf(Context context, String pdfName, List<FaxItemBean> list, String folderName) {
        String path = getSdCardPath(context, folderName) + pdfName;
        Document document = new Document(PageSize.A4, 0, 0, 0, 0);
        try {
            PdfWriter.getInstance(document, new FileOutputStream(path));
            document.open();
            for (FaxItemBean item : list) {
                String img = ValueUtils.isStrNotEmpty(item.getHandleSignImg()) ? item.getHandleSignImg() : item.getHandleImg();
                Image image = Image.getInstance(img);
                image.scaleToFit(PageSize.A4.getWidth(), PageSize.A4.getHeight());
                image.setAlignment(Image.ALIGN_CENTER);
                document.newPage();
                document.add(image);
            }
            document.close();
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Renders each page of a PDF into an image in the fax's folder; returns the paths in page order.
     */
    public static List<String> pdfToBitmap(Context context, String pdfPath, String folderName) {
        List<String> paths = new ArrayList<>();
        PDFBoxResourceLoader.init(context.getApplicationContext());
        try (PDDocument document = PDDocument.load(new File(pdfPath))) {
            PDFRenderer renderer = new PDFRenderer(document);
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                Bitmap bitmap = renderer.renderImage(i, 2);
                paths.add(CoverPageUtil.saveBitmap(context, bitmap, "pdfPage" + System.currentTimeMillis() + "_" + i + ".jpg", folderName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paths;
    }

    private static void startShare(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.home9));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    private static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startShare(context, intent);
    }

    /**
     * Shares a PDF file through the app's FileProvider.
     */
    public static void sendToShare(Context context, String path) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startShare(context, intent);
    }

    public static void sendToSharePdfUrl(Context context, String url) {
        shareText(context, url);
    }

    /**
     * Shares the invite link with its message.
     */
    public static void sendToShareBonus(Context context, String link) {
        shareText(context, context.getString(R.string.invite_text) + " " + link);
    }

    public static String getImei(Context context) {
        String imei = DIdUtil.getInstance().getImei(context);
        return imei == null ? "" : imei;
    }
}
