/*
 * Builds the financing, single-loan and comparison reports as the application does, through the
 * export tasks and BaufiModel.getReportConfiguration(). It checks the PDF, Excel and filled
 * JasperPrint output for the loan's figures, titles, header, footer and margins. The per-class
 * instance starts the JavaFX application once and installs a financing with one loan that has a
 * special repayment, a contract change and a drawdown. It also turns on header and footer with a
 * fixed footer text. pdfPages, xlsCells and printedPages reduce each output to plain text, which
 * assertLoanFigures compares with values recomputed by Tilgungsrechner.
 */
package de.sellerix.baufi.reporting.dynamicreports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sellerix.baufi.AppFixture;
import de.sellerix.baufi.Finanzierung;
import de.sellerix.baufi.client.model.BaufiModel;
import de.sellerix.baufi.client.model.DarlehenModel;
import de.sellerix.baufi.client.model.DarlehenVergleichModel;
import de.sellerix.baufi.client.tasks.ExcelExportTask;
import de.sellerix.baufi.client.tasks.PdfExportTask;
import de.sellerix.baufi.model.Darlehen;
import de.sellerix.baufi.model.DarlehenFactory;
import de.sellerix.baufi.model.Sondertilgung;
import de.sellerix.baufi.model.Teilbereitstellung;
import de.sellerix.baufi.model.Tilgungsrate;
import de.sellerix.baufi.model.VertragsAenderung;
import de.sellerix.baufi.rechner.DarlehenVergleichRechner;
import de.sellerix.baufi.rechner.Tilgungsrechner;
import de.sellerix.baufi.reporting.model.DarlehenVergleichReportData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.FxRobot;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * The reports are built as the program builds them (tasks, toolbars, with
 * BaufiModel.getReportConfiguration()) and must carry the figures of the loan entered.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ReportsTest extends FxRobot {

    /**
     * Footer text set in start(); tests search each page for it to detect the footer.
     */
    private static final String FOOTER = "Fusszeile 0815";

    @TempDir
    Path dir;

    /**
     * Singleton model filled in start() and read by every test.
     */
    private BaufiModel model;

    private ResourceBundle bundle;

    /** The loan as the model hands it to the reports. */
    private Darlehen darlehen;

    @BeforeAll
    void start() throws Exception {
        // The application is started through the fixture before the model singleton is read.
        AppFixture.start(this);
        model = BaufiModel.getInstance();
        bundle = model.getBundle();

        Darlehen d = DarlehenFactory.getDefaultDarlehen();
        d.setDescription("Bank A 4711");
        Sondertilgung sondertilgung = new Sondertilgung();
        // A special repayment after one year and a contract change after two years, both within
        // the fixed period, so both show up in the plan.
        sondertilgung.setDatum(plusMonths(d.getDatumAuszahlung(), 12));
        sondertilgung.setBetrag(new BigDecimal("5000.00"));
        d.getSondertilgungen().add(sondertilgung);
        VertragsAenderung aenderung = new VertragsAenderung();
        aenderung.setDatum(plusMonths(d.getDatumAuszahlung(), 24));
        aenderung.setZins(d.getZins());
        aenderung.setTilgung(new BigDecimal("4.00"));
        // A rate matching 3 % interest and 4 % repayment on 100,000: 100,000 · 7 / 1200 = 583.33.
        aenderung.setRate(new BigDecimal("583.33"));
        d.addVertragsAenderung(aenderung);
        Teilbereitstellung teilbereitstellung = new Teilbereitstellung();
        // The drawdown is on the payout date and has a description, so its text can be found among
        // the Excel cells.
        teilbereitstellung.setDatum(d.getDatumAuszahlung());
        teilbereitstellung.setBetrag(new BigDecimal("60000.00"));
        teilbereitstellung.setBeschreibung("Rohbau");
        Finanzierung finanzierung = new Finanzierung();
        finanzierung.getDarlehensListe().add(d);
        // interact runs the model changes on the FX application thread. The drawdown goes into the
        // model's loan only after the financing has been set.
        interact(() -> {
            model.getCurrentFinanzierung().setFinanzierung(finanzierung);
            model.getCurrentFinanzierung().getDarlehenListe().get(0).getTeilbereitstellungen().add(teilbereitstellung);
            model.setPrintHeader(true);
            model.setPrintFooter(true);
            model.setFooterText(FOOTER);
        });
        // The reports read the loan from the model, so the expected figures are taken from that
        // loan.
        darlehen = model.getCurrentFinanzierung().getDarlehenListe().get(0).getDarlehen();
    }

    @Test
    void finanzierungAsPdf() throws Exception {
        File f = dir.resolve("finanzierung.pdf").toFile();
        // run() executes the task on this thread, so the file exists afterwards. A failure is kept
        // and rethrown by get() as ExecutionException.
        new PdfExportTask(f).run();

        List<String> pages = pdfPages(Files.readAllBytes(f.toPath()));
        // Pages are joined so a figure counts wherever it appears.
        String all = String.join("\n", pages);
        assertLoanFigures(all);
        assertTrue(all.contains(bundle.getString("finanzierungReport.title")));
        assertTrue(all.contains(bundle.getString("tiltungsplanSubreport.title")));
        assertTrue(pages.size() > 1, "the plan up to the end of the fixed period spans pages");
        // page header from page 2 on, footer text on every page
        assertTrue(pages.get(1).contains(bundle.getString("finanzierungReport.title")));
        pages.forEach(p -> assertTrue(p.contains(FOOTER)));

        // a target that can't be written ends the task as failed
        PdfExportTask failing = new PdfExportTask(dir.toFile());
        failing.run();
        assertThrows(ExecutionException.class, failing::get);
    }

    @Test
    void finanzierungAsExcel() throws Exception {
        File f = dir.resolve("finanzierung.xls").toFile();
        new ExcelExportTask(f).run();

        // Text of every cell on the first sheet, in row order.
        List<String> cells = xlsCells(f);
        assertLoanFigures(String.join("\n", cells));
        assertTrue(cells.contains("Rohbau"));
        // special repayment and drawdown amounts stay numeric cells
        assertTrue(cells.contains("5000.0") && cells.contains("60000.0"), cells.toString());

        ExcelExportTask failing = new ExcelExportTask(dir.toFile());
        failing.run();
        assertThrows(ExecutionException.class, failing::get);
    }

    @Test
    void printedFinanzierungHasFiguresAndPrintMargin() throws Exception {
        // Built for printing and filled without exporting, so margins and pages can be read
        // directly from the JasperPrint.
        JasperPrint print = new FinanzierungReport(model.getCurrentFinanzierung().getFinanzierung(),
            model.getReportConfiguration(), ExportTarget.PRINT).build().toJasperPrint();

        assertEquals(35, print.getTopMargin());
        assertEquals(35, print.getBottomMargin());
        List<String> pages = printedPages(print);
        assertLoanFigures(String.join("\n", pages));
        // The second page carries the page header, which shows the report title.
        assertTrue(pages.get(1).contains(bundle.getString("finanzierungReport.title")));
    }

    @Test
    void darlehenReportAsPdfAndExcel() throws Exception {
        // as DarlehenExportToolBar builds it for the loan of its row
        DarlehenModel row = model.getCurrentFinanzierung().getDarlehenListe().get(0);
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        // toPdf writes into memory, and the bytes go straight to text extraction.
        new DarlehenReport(row.getDarlehen(), model.getReportConfiguration(), ExportTarget.PDF).build().toPdf(pdf);
        String text = String.join("\n", pdfPages(pdf.toByteArray()));
        assertLoanFigures(text);
        assertTrue(text.contains(bundle.getString("darlehenReport.title")));

        File xls = dir.resolve("darlehen.xls").toFile();
        // With cell-type detection the exporter writes numbers as numeric cells, as the real
        // export does.
        new DarlehenReport(row.getDarlehen(), model.getReportConfiguration(), ExportTarget.EXCEL).build()
            .toXls(DynamicReports.export.xlsExporter(xls).setDetectCellType(true));
        assertLoanFigures(String.join("\n", xlsCells(xls)));
    }

    @Test
    void vergleichAsPdfAndExcel() throws Exception {
        // A separate default comparison, independent of the loan set up in start();
        // berechneAnschluss computes the follow-up before the calculator is read.
        DarlehenVergleichModel vergleich = DarlehenVergleichModel.getDefaultModel();
        vergleich.berechneAnschluss();
        DarlehenVergleichRechner rechner = vergleich.getVergleich();
        NumberFormat nf = model.getAmountFormat();
        // Expected texts use the model's amount format, the months suffix from the bundle after
        // the running time, and a percent sign after the rate.
        List<String> expected = List.of(bundle.getString("darlehenVergleichReport.title"),
            nf.format(rechner.getLang().getBetrag()), nf.format(rechner.getKurz().getRate()),
            rechner.getKurz().getLaufzeit() + bundle.getString("reporting.months"),
            nf.format(rechner.getAnschluss().getBetrag()), nf.format(rechner.getAnschluss().getZins()) + "%",
            nf.format(rechner.getRestschuldLang()), nf.format(rechner.getRestschuldAnschluss()),
            nf.format(rechner.getZinsKostenLang()), nf.format(rechner.getZinsKostenAnschluss()));

        // The same expectations must hold for both targets.
        for (ExportTarget target : new ExportTarget[] { ExportTarget.PDF, ExportTarget.EXCEL }) {
            JasperReportBuilder report = new DarlehenVergleichReport(new DarlehenVergleichReportData(rechner),
                model.getReportConfiguration(), target).build();
            String text;
            if (target == ExportTarget.PDF) {
                ByteArrayOutputStream pdf = new ByteArrayOutputStream();
                report.toPdf(pdf);
                text = String.join("\n", pdfPages(pdf.toByteArray()));
            } else {
                // Only the Excel pass writes this file.
                File xls = dir.resolve("vergleich.xls").toFile();
                report.toXls(DynamicReports.export.xlsExporter(xls));
                text = String.join("\n", xlsCells(xls));
            }
            // The message names the target and the missing text.
            expected.forEach(e -> assertTrue(text.contains(e), target + " lacks " + e));
        }
    }

    @Test
    void headerAndFooterFollowTheSettingsPerTarget() throws Exception {
        Finanzierung finanzierung = model.getCurrentFinanzierung().getFinanzierung();
        String title = bundle.getString("finanzierungReport.title");
        ReportConfiguration config = model.getReportConfiguration();
        // Header and footer are switched off on the configuration object, not on the model.
        config.setPrintHeader(false);
        config.setPrintFooter(false);
        // Date and time of the configured timestamp, joined with a space, as the footer is
        // expected to show them.
        String stamp = config.getDateFormat().format(config.getTimestamp()) + " " + config.getTimeFormat().format(config.getTimestamp());
        List<String> pdf = printedPages(new FinanzierungReport(finanzierung, config, ExportTarget.PDF).build().toJasperPrint());
        assertTrue(pdf.size() > 1);
        // without header and footer text PDF still gets its pages with the footer's time stamp
        pdf.forEach(p -> assertTrue(!p.contains(title) && !p.contains(FOOTER) && p.contains(stamp), p));

        // Excel: no page header at all; footer only when wanted, else one unpaginated page
        config.setPrintHeader(true);
        config.setPrintFooter(true);
        // For Excel the pages of the filled print are checked, not an exported file.
        List<String> excel = printedPages(new FinanzierungReport(finanzierung, config, ExportTarget.EXCEL).build().toJasperPrint());
        assertTrue(excel.size() > 1);
        // The title appears on only one page, since Excel gets no repeated page header.
        assertEquals(1, excel.stream().filter(p -> p.contains(title)).count());
        excel.forEach(p -> assertTrue(p.contains(FOOTER)));
        config.setPrintFooter(false);
        excel = printedPages(new FinanzierungReport(finanzierung, config, ExportTarget.EXCEL).build().toJasperPrint());
        // Without a footer the Excel layout is not paginated, so all content fills a single page.
        assertEquals(1, excel.size());
        assertFalse(excel.get(0).contains(FOOTER) || excel.get(0).contains(stamp));
    }

    @Test
    void footerTimeIsTwentyFourHourClockFromZero() throws Exception {
        ReportConfiguration config = model.getReportConfiguration();
        // A time past midnight tells a zero-based 24-hour clock (00:30) apart from a 1–24 or
        // 12-hour one.
        Calendar halfPastMidnight = new GregorianCalendar(2024, Calendar.MARCH, 5, 0, 30);
        config.setTimestamp(halfPastMidnight.getTime());
        // First page of a filled PDF report of the installed loan, using the changed timestamp.
        String page = printedPages(new DarlehenReport(darlehen, config, ExportTarget.PDF).build().toJasperPrint()).get(0);
        assertTrue(page.contains(model.getDateFormat().format(halfPastMidnight.getTime()) + " 00:30"), page);
        assertTrue(page.contains(FOOTER));
    }

    /** Description, amount, the plan's first and last rate, special repayment and contract change. */
    private void assertLoanFigures(String text) {
        NumberFormat nf = model.getAmountFormat();
        DateFormat df = model.getDateFormat();
        // The plan is recomputed from the same loan the reports receive, so the expected values
        // match theirs.
        List<Tilgungsrate> raten = new Tilgungsrechner(darlehen).getTilgungsplanBisAblaufZinsbindung().getTilgungsraten();
        Tilgungsrate first = raten.get(0);
        Tilgungsrate last = raten.get(raten.size() - 1);
        // Each value is searched anywhere in the text, so order and position are not checked.
        for (String expected : List.of(darlehen.getDescription(), nf.format(darlehen.getBetrag()),
            df.format(first.getFaelligkeit()), nf.format(first.getZins()), nf.format(first.getRest()),
            df.format(last.getFaelligkeit()), nf.format(last.getRest()),
            df.format(darlehen.getSondertilgungen().get(0).getDatum()),
            df.format(darlehen.getVertragsAenderungen().get(0).getDatum()))) {
            assertTrue(text.contains(expected), "missing " + expected);
        }
    }

    private static Date plusMonths(Date date, int months) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        // Calendar.add clamps the day of month when the target month is shorter.
        cal.add(Calendar.MONTH, months);
        return cal.getTime();
    }

    private static List<String> pdfPages(byte[] pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf);
        List<String> pages = new ArrayList<>();
        // The reader numbers PDF pages from 1.
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            pages.add(new PdfTextExtractor(reader).getTextFromPage(i));
        }
        return pages;
    }

    private static List<String> xlsCells(File xls) throws Exception {
        List<String> cells = new ArrayList<>();
        // HSSF reads the binary .xls format; try-with-resources closes the workbook.
        try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(xls))) {
            for (Row row : workbook.getSheetAt(0)) {
                for (Cell cell : row) {
                    // Numeric cells print as a double such as 5000.0, which the Excel test relies
                    // on.
                    cells.add(cell.toString());
                }
            }
        }
        return cells;
    }

    /** The texts of each page of a filled report, as a printer gets them. */
    private static List<String> printedPages(JasperPrint print) {
        List<String> pages = new ArrayList<>();
        for (JRPrintPage page : print.getPages()) {
            StringBuilder text = new StringBuilder();
            // Frames nest elements, so collect recurses into them.
            collect(page.getElements(), text);
            pages.add(text.toString());
        }
        return pages;
    }

    private static void collect(List<JRPrintElement> elements, StringBuilder text) {
        for (JRPrintElement element : elements) {
            if (element instanceof JRPrintText) {
                // Each text ends with a newline so adjacent texts don't run together in a search.
                text.append(((JRPrintText) element).getFullText()).append('\n');
            } else if (element instanceof JRPrintFrame) {
                collect(((JRPrintFrame) element).getElements(), text);
            }
        }
    }
}
