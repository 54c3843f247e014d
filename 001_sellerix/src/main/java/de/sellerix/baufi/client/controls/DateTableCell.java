/*
 * Edits Calendar values as text in a table cell: format shows the calendar's instant in
 * BaufiModel's shared date format, and parse wraps the parsed Date in a new GregorianCalendar,
 * while subclasses still supply onCommit.
 */
package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.client.model.BaufiModel;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Editable table cell for a Calendar, shown and parsed with BaufiModel's date format.
 */
public abstract class DateTableCell<S> extends FormattedTableCell<S, Calendar> {

    @Override
    protected abstract void onCommit();

    @Override
    String format(Calendar item) {
        return BaufiModel.getInstance().getDateFormat().format(item.getTime());
    }

    @Override
    Calendar parse(String text) throws ParseException {
        Calendar cal = new GregorianCalendar();
        cal.setTime(BaufiModel.getInstance().getDateFormat().parse(text));
        return cal;
    }
}
