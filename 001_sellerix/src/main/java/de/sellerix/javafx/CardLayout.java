/*
 * Stacks a list of nodes so only one shows at a time and switches between them with a horizontal
 * slide. The constructors pass the list to initCards, which shows the first card. showCard then
 * slides every card from the current index to the target index at once. A flag drops new requests
 * while a slide runs, and the read-only index property changes only when the slide finishes.
 */
package de.sellerix.javafx;

import java.util.Arrays;
import java.util.List;

import javafx.animation.ParallelTransition;
import javafx.animation.TranslateTransition;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CardLayout extends StackPane {
	private static Log log = LogFactory.getLog(CardLayout.class);
	/**
	 * Milliseconds per card moved, so jumping two cards takes 1000 ms.
	 */
	private static final int DEFAULT_DURATION = 500;
	/**
	 * Set just before the transition plays and cleared in its finish handler.
	 */
	private Boolean animating = Boolean.FALSE;
	private List<Node> cards;
	private ReadOnlyIntegerWrapper selectedIndexProperty = new ReadOnlyIntegerWrapper();

	public ReadOnlyIntegerProperty selectedIndexProperty() {
		return selectedIndexProperty.getReadOnlyProperty();
	}

	public CardLayout() {
	}

	public CardLayout(List<Node> nodes) {
		this();
		cards = nodes;
		initCards();
	}

	public CardLayout(Node... nodes) {
		this(Arrays.asList(nodes));
	}

	/**
	 * Needs at least one card. Hides all but the first, sets index 0 and replaces any existing
	 * children with the cards in list order.
	 */
	private void initCards() {
		for (Node node : cards) {
			node.setVisible(false);
		}
		cards.get(0).setVisible(true);
		selectedIndexProperty.set(0);
		getChildren().clear();
		getChildren().addAll(cards);
	}

	public void showCard(final Integer index) {
		if (index < 0 || index >= cards.size()) {
			throw new IllegalArgumentException("selected index is ouf of possible bounds");
		}
		// Requests made during a running slide, or for the card already shown, do nothing.
		if (animating || index.intValue() == selectedIndexProperty.get()) {
			return;
		}
		double sceneWidth = getScene().getWidth();
		ParallelTransition transition = new ParallelTransition();

		// slide every card between the current and the target one across the scene width
		int distance = Math.abs(index - selectedIndexProperty.getValue());
		double fromX;
		double toX;
		if (index > selectedIndexProperty.getValue()) {
			// Going from 0 to 2 on an 800-wide scene, card 0 moves 0 to -1600, card 1 moves 800 to
			// -800 and card 2 moves 1600 to 0, so the target ends in view.
			for (int i = 0; i <= distance; i++) {
				fromX = i * sceneWidth;
				toX = -(distance - i) * sceneWidth;
				log.debug("from " + fromX + " to " + toX);

				Node card = cards.get(selectedIndexProperty.getValue() + i);
				card.setVisible(true);
				TranslateTransition slide = new TranslateTransition(Duration.millis(DEFAULT_DURATION * distance), card);
				slide.setFromX(fromX);
				slide.setToX(toX);
				transition.getChildren().add(slide);
			}
		} else {
			// Mirrors the forward case, starting from the target: going from 2 to 0, card 0 moves
			// -1600 to 0 and card 2 moves 0 to 1600.
			for (int i = 0; i <= distance; i++) {
				fromX = -(distance - i) * sceneWidth;
				toX = i * sceneWidth;
				log.debug("from " + fromX + " to " + toX);

				Node card = cards.get(index + i);
				card.setVisible(true);
				TranslateTransition slide = new TranslateTransition(Duration.millis(DEFAULT_DURATION * distance), card);
				slide.setFromX(fromX);
				slide.setToX(toX);
				transition.getChildren().add(slide);
			}
		}
		transition.setOnFinished(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				animating = false;
				// The index is set only here, so listeners see it after the slide. Then every card
				// except the new one is hidden again.
				selectedIndexProperty.set(index);
				for (int i = 0; i < cards.size(); i++) {
					if (i != selectedIndexProperty.getValue()) {
						cards.get(i).setVisible(false);
					}
				}
			}
		});
		animating = true;
		transition.play();
	}
}
