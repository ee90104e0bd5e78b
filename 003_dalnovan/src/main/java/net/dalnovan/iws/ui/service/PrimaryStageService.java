/*
 * Holds the application's primary stage and records its last usable x and y, ignoring positions
 * reported while the window is iconified, NaN, or equal to MINIMIZED_VALUE. setPrimaryStage stores
 * the stage, records its starting position and attaches listeners that keep both values updated.
 */
package net.dalnovan.iws.ui.service;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PrimaryStageService {

	private static final Logger LOGGER = LogManager.getLogger(PrimaryStageService.class);

	private static final double MINIMIZED_VALUE = -32000d;
	private Stage mPrimaryStage;
	/**
	 * Both start at 0 and change only when a valid position is seen, so they keep the last
	 * on-screen place after the window is minimized.
	 */
	private double mLastX;
	private double mLastY;

	public PrimaryStageService() {
	}

	public Stage getPrimaryStage() {
		return mPrimaryStage;
	}

	/**
	 * Sets the primary stage for this running application
	 *
	 * @param primaryStage the primary stage for this application
	 */
	public void setPrimaryStage(Stage primaryStage) {
		// A null stage is logged and leaves any earlier stage and positions unchanged.
		if (primaryStage != null) {
			// Assigned before the position checks because isPositionValid rejects every position
			// while mPrimaryStage is null.
			mPrimaryStage = primaryStage;
			// Grab current position
			double currentX = primaryStage.getX();
			double currentY = primaryStage.getY();

			if (isPositionValid(currentX)) {
				mLastX = currentX;
			}

			if (isPositionValid(currentY)) {
				mLastY = currentY;
			}

			mPrimaryStage.xProperty().addListener(new ChangeListener<Number>() {
				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					double newX = newValue.doubleValue();
					// Example: the window moves to x 120, which is stored; once the window is
					// iconified the reported x is rejected, so getLastXPosition still returns 120.
					if (isPositionValid(newX)) {
						mLastX = newX;
					}
				}
			});

			mPrimaryStage.yProperty().addListener(new ChangeListener<Number>() {
				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					double newY = newValue.doubleValue();
					if (isPositionValid(newY)) {
						mLastY = newY;
					}
				}
			});
		} else {
			LOGGER.error("Failed to set primary stage because it is null");
		}
	}

	private boolean isPositionValid(double position) {
		boolean isValid = false;

		if (mPrimaryStage != null && !mPrimaryStage.isIconified() && !Double.isNaN(position)) {
			if (position != MINIMIZED_VALUE) {
				isValid = true;
			}
		}

		return isValid;
	}

	public double getLastXPosition() {
		return mLastX;
	}

	public double getLastYPosition() {
		return mLastY;
	}
}
