/*
 * An Alert whose dialog pane gets a collapsible details section: a wrapping title label above a
 * read-only, wrapping text area. Callers replace the placeholder texts through the two getters.
 */
package de.sellerix.baufi.client.controls;

import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class DetailedAlert extends Alert {

	private final TextArea detailsText;

	/**
	 * The placeholder text is shown until a caller sets its own.
	 */
	private final Label detailsTitle = new Label("Details title");

	public Label getDetailsTitle() {
		return this.detailsTitle;
	}

	public TextArea getDetailsText() {
		return this.detailsText;
	}

	public DetailedAlert(final AlertType alertType) {
		super(alertType);
		this.detailsTitle.setMaxWidth(Double.MAX_VALUE);
		this.detailsTitle.setMaxHeight(Double.MAX_VALUE);
		this.detailsTitle.getStyleClass().add("content");
		this.detailsTitle.setWrapText(true);
		// With wrapping on, a preferred width of 360 makes long titles break into lines instead of
		// widening the dialog.
		this.detailsTitle.setPrefWidth(360);

		this.detailsText = new TextArea("Details content");
		this.detailsText.setEditable(false);
		this.detailsText.setWrapText(true);

		this.detailsText.setMaxWidth(Double.MAX_VALUE);
		this.detailsText.setMaxHeight(Double.MAX_VALUE);
		// Letting the text area grow in both directions makes it take the space when the expanded
		// dialog is resized.
		GridPane.setVgrow(this.detailsText, Priority.ALWAYS);
		GridPane.setHgrow(this.detailsText, Priority.ALWAYS);

		final GridPane detailContent = new GridPane();
		detailContent.setMaxWidth(Double.MAX_VALUE);
		detailContent.add(this.detailsTitle, 0, 0);
		detailContent.add(this.detailsText, 0, 1);

		// Expandable content stays hidden until the user expands the dialog's details.
		getDialogPane().setExpandableContent(detailContent);

	}

}
