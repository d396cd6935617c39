/*
 * Reads text out of files given by path: plain text line by line, .doc through POI's HWPF, .docx
 * through its XWPF extractor, and PDF page by page through iText. On failure each reader prints a
 * stack trace and returns "", or whatever text was read before the error. The Uri helpers turn a
 * content Uri into a local path. They first take the MediaStore data column from a query, and
 * otherwise copy the Uri's stream into the app's external cache directory under its display name.
 * That copy step rejects names that would resolve outside the cache directory, and the caller that
 * opened the input stream is the one that closes it.
 */
package com.lorvatro.lianairiji.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.apache.poi.POIXMLDocument;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;

/**
 * 读取word,pdf和文本的内容
 */
public class WordPdfTxtUtil {

    /**
     * 读取文本内容
     *
     * @return
     */
    public static String readFileContent(String path) {
        // Text is decoded with the platform default charset. readLine strips line endings and "\n"
        // is re-added, so "\r\n" files come out with "\n" and a non-empty result always ends in a
        // newline.
        String content = "";
        try {
            FileInputStream inputStream = new FileInputStream(new File(path));
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                content += line + "\n";
            }
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // A null path makes the File constructor throw NullPointerException, and the method
            // still returns "".
            e.toString();
        }
        return content;
    }

    /**
     * 读取doc格式的word文件内容
     *
     * @param path
     * @return
     */
    public static String readDoc(String path) {
        String content = "";
        try {
            FileInputStream inputStream = new FileInputStream(path);
            // HWPF reads the older OLE2 container. Any exception, such as one from passing in a
            // .docx file, is printed and the method returns "".
            POIFSFileSystem poifsFileSystem = new POIFSFileSystem(inputStream);
            HWPFDocument hwpfDocument = new HWPFDocument(poifsFileSystem);
            content = hwpfDocument.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 读取docx格式的word文件内容
     *
     * @param path
     * @return
     */
    public static String readDocx(String path) {
        String content = "";
        try {
            // Opens the OOXML package stored at the path.
            OPCPackage opcPackage = POIXMLDocument.openPackage(path);
            XWPFWordExtractor xwpfWordExtractor = new XWPFWordExtractor(opcPackage);
            content = xwpfWordExtractor.getText();
            // Closing the extractor reverts the package, which releases the file unchanged.
            xwpfWordExtractor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 读取pdf文件内容
     *
     * @param path
     * @return
     */

    public static String readPdfContent(String path) {
        String content = "";
        try {
            PdfReader pdfReader = new PdfReader(path);
            int num = pdfReader.getNumberOfPages();
            // iText page numbers start at 1, hence the range 1..num. Page texts are joined with no
            // separator.
            for (int i = 1; i < num + 1; i++) {
                content += PdfTextExtractor.getTextFromPage(pdfReader, i);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    private static String getFilePathFromContentUri(Context ctx, Uri returnUri) {
        // A null Uri returns null without querying.
        if (returnUri == null) {
            return null;
        }
        String filePath = null;

        String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
        Cursor cursor = ctx.getContentResolver().query(returnUri, filePathColumn,
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndex returns -1 when the provider has no data column. In that case the
                // content is copied to the cache directory under its display name.
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (columnIndex > -1) {
                    filePath = cursor.getString(columnIndex);
                } else {
                    int displayNameCol = cursor.getColumnIndex(filePathColumn[1]);
                    String filename = cursor.getString(displayNameCol);
                    filePath = getPathFromInputStreamUri(ctx, returnUri, filename);
                }
            }
            // When the cursor is null or empty the result stays null.
            cursor.close();
        }

        return filePath;
    }

    public static String getPathFromInputStreamUri(Context ctx, Uri uri, String filename) {
        String filePath = null;
        String authority = uri.getAuthority();
        // Only Uris with an authority are copied. Any exception while opening or copying leaves
        // the result null, and the stream is closed in finally whatever happens.
        if (authority != null) {
            InputStream input = null;
            try {
                input = ctx.getContentResolver().openInputStream(uri);
                File file = createTemporalFileFrom(ctx, input, filename);
                // If the stream is null, createTemporalFileFrom returns null; the exception thrown
                // here is swallowed and the result stays null.
                filePath = file.getPath();

            } catch (Exception e) {
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }

        return filePath;
    }

    private static File createTemporalFileFrom(Context ctx, InputStream inputStream, String filename)
            throws IOException {
        File targetFile = null;

        if (inputStream != null) {
            int read;
            // 8 KiB copy buffer.
            byte[] buffer = new byte[8 * 1024];

            File baseDir = ctx.getExternalCacheDir();
            // getName keeps only the last path segment, e.g. "a/b.pdf" → "b.pdf".
            targetFile = new File(baseDir, new File(filename).getName());
            // The canonical parent must be the cache directory itself, so a name like ".." that
            // escapes it throws IOException. When external cache is unavailable the directory is
            // null, the file resolves relative to the working directory, and this check is
            // skipped.
            if (baseDir != null) {
                File parent = targetFile.getCanonicalFile().getParentFile();
                if (parent == null || !parent.equals(baseDir.getCanonicalFile())) {
                    throw new IOException("Invalid file name: " + filename);
                }
            }

            // An earlier copy with the same name is deleted first and replaced by the new content.
            if (targetFile.exists()) {
                targetFile.delete();
            }

            OutputStream outputStream = new FileOutputStream(targetFile);
            // Copies until read returns -1. The input stream is not closed here; it belongs to the
            // caller.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }

            outputStream.flush();

            try {
                // A failure on close is only printed, and the file is still returned.
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return targetFile;
    }

}
