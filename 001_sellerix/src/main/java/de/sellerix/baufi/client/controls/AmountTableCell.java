package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.client.model.BaufiModel;

import java.math.BigDecimal;
import java.text.ParseException;

/**
 * Editable table cell for an amount, shown and parsed with BaufiModel's amount format.
 */
public abstract class AmountTableCell<S> extends FormattedTableCell<S, BigDecimal> {

    @Override
    String format(BigDecimal item) {
        return BaufiModel.getInstance().getAmountFormat().format(item);
    }

    @Override
    BigDecimal parse(String text) throws ParseException {
        return new BigDecimal(BaufiModel.getInstance().getAmountFormat().parse(text).toString());
    }
}
