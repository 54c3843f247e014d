/*
 * Draws a line chart for a Tilgungsplan with one point per year in each of three series, taken
 * from each entry's getRest, getRate and getZins. The component loads restschuldchart.fxml into
 * itself to obtain the chart and its axes. It then builds the year categories and the three series
 * from the plan's per-year map. Series names are read from the model's resource bundle once, when
 * the chart is constructed.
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
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.BorderPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Restschuldchart extends BorderPane {

    private static Log log = LogFactory.getLog(Restschuldchart.class);
    @FXML
    private LineChart<String, Number> chart;
    @FXML
    private CategoryAxis xAxis;
    @FXML
    private NumberAxis yAxis;
    /**
     * Given in the constructor and read only once, by initChartData; the chart does not follow
     * later changes to the plan.
     */
    private Tilgungsplan tilgungsplan;

    public Restschuldchart(Tilgungsplan tilgungsplan) {

        this.tilgungsplan = tilgungsplan;

        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource(
                "restschuldchart.fxml"));

        fxmlLoader.setController(this);
        fxmlLoader.setRoot(this);
        fxmlLoader.setResources(BaufiModel.getInstance().getBundle());
        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }

        // The chart data needs the injected chart and xAxis, so it is built only after the FXML
        // load.
        initChartData();
    }

    private void initChartData() {

        Map<Integer, Tilgungsrate> tilgungsraten = tilgungsplan
                .getTilgungsratenPerYear();

        ObservableList<String> categories = FXCollections.observableArrayList();
        // Axis order follows keySet iteration, so years appear in ascending order only if the map
        // iterates that way.
        for (Integer year : tilgungsraten.keySet()) {
            categories.add(year.toString());
        }
        xAxis.setCategories(categories);

        XYChart.Series<String, Number> series1 = new XYChart.Series<>();
        XYChart.Series<String, Number> series2 = new XYChart.Series<>();
        XYChart.Series<String, Number> series3 = new XYChart.Series<>();

        // ResourceBundle.getString throws MissingResourceException if one of these keys is absent.
        series1.setName(BaufiModel.getInstance().getBundle().getString(
                "restschuldchart.series1"));
        series2.setName(BaufiModel.getInstance().getBundle().getString(
                "restschuldchart.series2"));
        series3.setName(BaufiModel.getInstance().getBundle().getString(
                "restschuldchart.series3"));

        // Each year adds one point to every series, so all three share the same x values; a map
        // with five years gives five points per line.
        for (Integer year : tilgungsraten.keySet()) {
            series1.getData().add(
                    new XYChart.Data<>(year.toString(), tilgungsraten
                            .get(year).getRest()));
            series2.getData().add(
                    new XYChart.Data<>(year.toString(), tilgungsraten
                            .get(year).getRate()));
            // Logs each year's rate at debug level while the series are filled.
            log.debug("rate=" + tilgungsraten
                    .get(year).getRate());
            series3.getData().add(
                    new XYChart.Data<>(year.toString(), tilgungsraten
                            .get(year).getZins()));
        }

        // The series are attached to the chart only after they have been filled.
        chart.getData().addAll(series1, series2, series3);
    }
}
