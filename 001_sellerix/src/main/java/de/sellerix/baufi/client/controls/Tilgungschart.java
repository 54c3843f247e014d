/*
 * Builds a stacked bar chart of a repayment plan, with one bar per year made of three stacked
 * parts. The constructor loads the FXML layout with this object as both root and controller, which
 * injects the chart and its axes. Only after that does it fill the chart, so initChartData must
 * run after load. Each year's bar stacks interest, the regular repayment and the special
 * repayment.
 */
package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.model.Tilgungsplan;
import de.sellerix.baufi.model.Tilgungsrate;

import java.io.IOException;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.StackedBarChart;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.BorderPane;

/**
 * A control to display a chart with the tilgungsplan.
 */
public class Tilgungschart extends BorderPane {

    @FXML
    private StackedBarChart<String, Number> chart;
    
    @FXML
    private CategoryAxis xAxis;
    
    @FXML
    private NumberAxis yAxis;

    private Tilgungsplan tilgungsplan;        
    
    public Tilgungschart(Tilgungsplan tilgungsplan) {
        this.tilgungsplan = tilgungsplan;
        
        // load layout 
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource(
                "tilgungschart.fxml"));
        fxmlLoader.setController(this);
        fxmlLoader.setRoot(this);
        fxmlLoader.setResources(BaufiModel.getInstance().getBundle());
        try {
            // Wrapped as unchecked, so a layout that cannot be loaded makes the constructor fail
            // instead of returning a control without its chart.
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }

        // init chart data
        initChartData();
    }    
    
    /**
     * Populate chart with data.
     */
    private void initChartData() {
        // The order of the categories and of the bars both follow this map's key iteration order,
        // so the years appear sorted only if the map keeps them sorted.
        Map<Integer, Tilgungsrate> tilgungsraten = tilgungsplan.getTilgungsratenPerYear();
        
        // add x data (years)
        ObservableList<String> categories = FXCollections.observableArrayList();
        for(Integer year: tilgungsraten.keySet()) {
            categories.add(year.toString());        
        }
        // The axis categories come from the same keys as the data points below, so every point's
        // category is present on the axis.
        this.xAxis.setCategories(categories);
        
        // add y data tilgung
        XYChart.Series<String, Number> series1 = new XYChart.Series();
        XYChart.Series<String, Number> series2 = new XYChart.Series();
        XYChart.Series<String, Number> series3 = new XYChart.Series();
        series1.setName(BaufiModel.getInstance().getBundle().getString("tilgungschart.series1"));
        series2.setName(BaufiModel.getInstance().getBundle().getString("tilgungschart.series2"));
        series3.setName(BaufiModel.getInstance().getBundle().getString("tilgungschart.series3"));
        for(Integer year: tilgungsraten.keySet()) {
            series1.getData().add(new XYChart.Data(year.toString(), tilgungsraten.get(year).getZins()));
            // The regular part is the total Tilgung minus the Sondertilgung, so the special
            // payment is not counted twice. With Tilgung 5000 and Sondertilgung 1000, this series
            // gets 4000 and series3 gets 1000, and the bar's full height equals Zins plus 5000.
            series2.getData().add(new XYChart.Data(year.toString(), tilgungsraten.get(year).getTilgung().subtract(tilgungsraten.get(year).getSondertilgung())));
            series3.getData().add(new XYChart.Data(year.toString(), tilgungsraten.get(year).getSondertilgung()));
        }    
        this.chart.getData().addAll(series1, series2, series3);        
    }
    
}
