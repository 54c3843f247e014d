/*
 * Renders a repayment plan as an HTML report and shows it in a WebView with a preferred size of
 * 520 by 500. The report uses the application model's current date and amount formats and a
 * language read from the resource bundle. It is compiled once in the constructor, so later changes
 * to the format or locale do not reach a pane that already exists.
 */
package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.model.Tilgungsplan;
import de.sellerix.baufi.reporting.TilgungsplanReport;

import java.text.DateFormat;
import java.text.NumberFormat;

import javafx.scene.layout.StackPane;
import javafx.scene.web.WebView;

/**
 * Display a tilgungsplan within a web view.
 */
public class TilgungsplanPane extends StackPane {

    public TilgungsplanPane(Tilgungsplan tilgungsplan) {
        DateFormat df = BaufiModel.getInstance().getDateFormat();
        NumberFormat nf = BaufiModel.getInstance().getAmountFormat();
        TilgungsplanReport report = new TilgungsplanReport(tilgungsplan, df, nf, null, BaufiModel.getInstance().getBundle().getString("tilgunsplanPane.lang"));
        String html = report.compileReportIntoString();

        WebView webView = new WebView();
        webView.setPrefHeight(500);
        webView.setPrefWidth(520);
        webView.getEngine().loadContent(html);
        getChildren().add(webView);
    }

}
