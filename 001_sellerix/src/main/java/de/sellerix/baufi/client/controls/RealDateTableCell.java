package de.sellerix.baufi.client.controls;

import de.sellerix.baufi.client.model.BaufiModel;

import java.text.ParseException;
import java.util.Date;

import javafx.beans.value.ObservableValue;
import javafx.beans.value.WritableValue;
import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Editable table cell for a java.util.Date, shown and parsed with BaufiModel's date format. Enter
 * commits, Escape cancels; a commit writes the value back to the row's property and then calls
 * onCommit().
 */
public abstract class RealDateTableCell<S> extends TableCell<S, Date> {

    private static Log log = LogFactory.getLog(RealDateTableCell.class);

    private TextField textField;

    /**
     * Called after a committed value has been written to the row.
     */
    protected abstract void onCommit();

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
                        commitEdit(BaufiModel.getInstance().getDateFormat().parse(textField.getText()));
                    } catch (ParseException e) {
                        log.debug("no valid date: " + textField.getText());
                        cancelEdit();
                    }
                } else if (event.getCode() == KeyCode.ESCAPE) {
                    cancelEdit();
                }
            });
        }
        textField.setText(getItem() == null ? "" : BaufiModel.getInstance().getDateFormat().format(getItem()));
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
    public void commitEdit(Date newValue) {
        if (!isEditing()) {
            return;
        }
        ObservableValue<Date> value = getTableColumn().getCellObservableValue(getIndex());
        super.commitEdit(newValue);
        if (value instanceof WritableValue) {
            ((WritableValue<Date>) value).setValue(newValue);
        }
        onCommit();
    }

    @Override
    protected void updateItem(Date item, boolean empty) {
        super.updateItem(item, empty);
        setGraphic(null);
        if (empty || item == null) {
            setText(null);
        } else {
            setText(BaufiModel.getInstance().getDateFormat().format(item));
        }
    }
}
