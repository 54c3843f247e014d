/*
 * Lets a table cell switch between formatted text and a text field for editing, with subclasses
 * supplying format, parse and onCommit. startEdit shows the field, Enter parses and commits, a
 * parse error or Escape cancels, and updateItem puts the plain text back afterwards.
 */
package de.sellerix.baufi.client.controls;

import java.text.ParseException;

import javafx.beans.value.ObservableValue;
import javafx.beans.value.WritableValue;
import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Editable table cell for a value shown and parsed as text. Enter commits, Escape cancels; a commit
 * writes the value back to the row's property and then calls onCommit().
 */
abstract class FormattedTableCell<S, T> extends TableCell<S, T> {

    private static Log log = LogFactory.getLog(FormattedTableCell.class);

    private TextField textField;

    /**
     * Called after a committed value has been written to the row.
     */
    abstract void onCommit();

    abstract String format(T item);

    abstract T parse(String text) throws ParseException;

    @Override
    public void startEdit() {
        super.startEdit();
        // TableCell.startEdit leaves the cell not editing when the table, column or cell is not
        // editable, so no field is shown then.
        if (!isEditing()) {
            return;
        }
        // The field and its key handler are built on the first edit and reused for every later
        // one.
        if (textField == null) {
            textField = new TextField();
            textField.setOnKeyPressed(event -> {
                if (event.getCode() == KeyCode.ENTER) {
                    try {
                        commitEdit(parse(textField.getText()));
                    } catch (ParseException e) {
                        // Unparsable text is only logged at debug level and the edit is cancelled,
                        // so the old value stays.
                        log.debug("no valid value: " + textField.getText());
                        cancelEdit();
                    }
                } else if (event.getCode() == KeyCode.ESCAPE) {
                    cancelEdit();
                }
            });
        }
        // An empty item starts the field with no text instead of calling format on null.
        textField.setText(getItem() == null ? "" : format(getItem()));
        setText(null);
        setGraphic(textField);
        textField.selectAll();
        textField.requestFocus();
    }

    @Override
    public void cancelEdit() {
        super.cancelEdit();
        // Redraws the current item as text and removes the field from the graphic.
        updateItem(getItem(), isEmpty());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void commitEdit(T newValue) {
        // An Enter press after the edit has already ended writes nothing and skips onCommit.
        if (!isEditing()) {
            return;
        }
        // Fetched before super.commitEdit ends the edit; the row value is set only when it is
        // writable, and onCommit runs after that write.
        ObservableValue<T> value = getTableColumn().getCellObservableValue(getIndex());
        super.commitEdit(newValue);
        if (value instanceof WritableValue) {
            ((WritableValue<T>) value).setValue(newValue);
        }
        onCommit();
    }

    @Override
    protected void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);
        setGraphic(null);
        if (empty || item == null) {
            setText(null);
        } else {
            setText(format(item));
        }
    }
}
