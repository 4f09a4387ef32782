/*
 * Downloads a PDF in two steps. It first loads the address in an off-screen WebView with
 * JavaScript on. Once that page finishes, it hands the final URL to the system DownloadManager, or
 * shows a short error toast when that URL does not end in .pdf. The WebView is destroyed inside
 * its own callback after either outcome.
 */
package com.wellarex.wellarex.core;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class PDFDownloader {
    public void downloadPDF(Context context, String pdfUrl){

        WebView downloaderWebView = new WebView(context);
        downloaderWebView.getSettings().setJavaScriptEnabled(true);
        downloaderWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Une page que la WebView ne peut afficher (un PDF) n'a pas d'URL courante
                String pdfUrl = view.getUrl() == null ? url : view.getUrl();

                // The test is case-sensitive and only looks at the very end of the URL, so x.PDF
                // or x.pdf?v=1 takes the error branch.
                if(pdfUrl.endsWith(".pdf")){
                    startDownload(context, pdfUrl);
                }else {
                    Toast.makeText(context,"Erreur",Toast.LENGTH_SHORT).show();
                }
                view.destroy();
            }
        });
        downloaderWebView.loadUrl(pdfUrl);

    }

    private void startDownload(Context context, String pdfUrl) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(pdfUrl));
        request.setTitle("SDIG-Santé Téléchargent PDF");
        request.setDescription("Téléchargement en cours...");
        // Every download is saved under this same file name in the public Downloads folder.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "file.pdf");
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }
}
