/*
 * Shows an undecorated splash window with a full-size image and a progress bar along the bottom
 * while the JavaFX application loads. The image depends on whether SystemArgs reports a local
 * instance. Application progress notifications move the bar, and the window hides just before the
 * application's own start runs.
 */
package net.dalnovan.iws.ui;

import javafx.application.Preloader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import net.dalnovan.iws.application.ApplicationContext;

/**
 * Preloader handler used for loading the splash screen
 */
public class SplashScreenPreloader extends Preloader {
    private static final String SPLASH_EDGE = "images/splash-light-edge.png";
    private static final String SPLASH_APPLIANCE = "images/splash-light-no-edge.png";

    private Stage mStage;
    private ProgressBar mBar;
    private ImageView mImage;

    /**
     * The StackPane layers the BorderPane, which holds only the bar at its bottom, over the image.
     */
    private Scene createPreloaderScene() {
        StackPane stackPane = new StackPane();

        // progress bar
        mBar = new ProgressBar();
        mBar.setPadding(new Insets(6.0));
        mBar.setProgress(0D);

        BorderPane borderPane = new BorderPane();
        BorderPane.setAlignment(mBar, Pos.BOTTOM_CENTER);
        borderPane.setBottom(mBar);

        SystemArgs systemArgs = ApplicationContext.get(SystemArgs.class);
        // A missing SystemArgs is treated like a local instance and gets the no-edge splash image.
        if (systemArgs != null && !systemArgs.isLocalInstance()) {
            mImage = new ImageView(new Image(SPLASH_EDGE));
        } else {
            mImage = new ImageView(new Image(SPLASH_APPLIANCE));
        }

        // splash screen
        stackPane.getChildren().addAll(new Node[]{mImage, borderPane});
        return new Scene(stackPane);
    }

    @Override
    public void start(Stage stage) throws Exception {
        mStage = stage;
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setScene(createPreloaderScene());
        stage.show();
    }

    @Override
    public void handleStateChangeNotification(StateChangeNotification evt) {
        // Other state changes are ignored; hiding at BEFORE_START lets the main window replace the
        // splash.
        if (evt.getType() == StateChangeNotification.Type.BEFORE_START) {
            mStage.hide();
        }
    }

    @Override
    public void handleApplicationNotification(PreloaderNotification notification) {
        // Only ProgressNotification is handled; its value is passed straight to the bar.
        if (notification instanceof ProgressNotification) {
            ProgressNotification pn = (ProgressNotification) notification;
            mBar.setProgress(pn.getProgress());
        }
    }

}
