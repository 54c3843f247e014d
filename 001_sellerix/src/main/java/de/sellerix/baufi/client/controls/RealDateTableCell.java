package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.client.model.BaufiModel;

import java.text.ParseException;
import java.util.Date;

/**
 * Editable table cell for a java.util.Date, shown and parsed with BaufiModel's date format.
 */
public abstract class RealDateTableCell<S> extends FormattedTableCell<S, Date> {

    @Override
    protected abstract void onCommit();

    @Override
    String format(Date item) {
        return BaufiModel.getInstance().getDateFormat().format(item);
    }

    @Override
    Date parse(String text) throws ParseException {
        return BaufiModel.getInstance().getDateFormat().parse(text);
    }
}
