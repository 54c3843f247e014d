package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.client.model.BaufiModel;

import java.math.BigDecimal;
import java.text.ParseException;

import javafx.beans.value.ObservableValue;
import javafx.beans.value.WritableValue;
import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Editable table cell for an amount, shown and parsed with BaufiModel's amount format. Enter
 * commits, Escape cancels; a commit writes the value back to the row's property and then calls
 * onCommit().
 */
public abstract class AmountTableCell<S> extends TableCell<S, BigDecimal> {

    private static Log log = LogFactory.getLog(AmountTableCell.class);

    private TextField textField;

    /**
     * Called after a committed value has been written to the row.
     */
    abstract void onCommit();

    @Override
    public void startEdit() {
        super.startEdit();
        if (!isEditing()) {
            return;
        }
        if (textField == null) {
            textField = new TextField();
            textField.setOnKeyPressed(event -> {
                if (event.getCode() == KeyCode.ENTER) {
                    try {
                        Number number = BaufiModel.getInstance().getAmountFormat().parse(textField.getText());
                        commitEdit(new BigDecimal(number.toString()));
                    } catch (ParseException e) {
                        log.debug("no valid amount: " + textField.getText());
                        cancelEdit();
                    }
                } else if (event.getCode() == KeyCode.ESCAPE) {
                    cancelEdit();
                }
            });
        }
        textField.setText(getItem() == null ? "" : BaufiModel.getInstance().getAmountFormat().format(getItem()));
        setText(null);
        setGraphic(textField);
        textField.selectAll();
        textField.requestFocus();
    }

    @Override
    public void cancelEdit() {
        super.cancelEdit();
        updateItem(getItem(), isEmpty());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void commitEdit(BigDecimal newValue) {
        if (!isEditing()) {
            return;
        }
        ObservableValue<BigDecimal> value = getTableColumn().getCellObservableValue(getIndex());
        super.commitEdit(newValue);
        if (value instanceof WritableValue) {
            ((WritableValue<BigDecimal>) value).setValue(newValue);
        }
        onCommit();
    }

    @Override
    protected void updateItem(BigDecimal item, boolean empty) {
        super.updateItem(item, empty);
        setGraphic(null);
        if (empty || item == null) {
            setText(null);
        } else {
            setText(BaufiModel.getInstance().getAmountFormat().format(item));
        }
    }
}
