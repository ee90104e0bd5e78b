/*
 * Shows an undecorated splash window while the JavaFX application starts, unless the vendor turns
 * splash off. Its settings come from the static sSystemArgs, which must be set before this
 * preloader's start runs. The launcher then drives it: progress notifications move the bar, and
 * the BEFORE_START state change hides the window. mStage stays null when no splash is shown, and
 * both notification handlers then do nothing.
 */
package net.dalnovan.iws.ui;

import java.awt.Desktop;
import java.net.URI;

import javafx.application.Preloader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Border;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.FontSmoothingType;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import net.dalnovan.iws_desktop_context.context.OSValidator;

/**
 * Splash screen preloader showing startup progress.
 */
public class SplashScreenPreloader extends Preloader {

    private static final String PATENT_URL = "https://vendor.example/patents/";
    /**
     * Read in start and createImage, so it must be non-null before the launcher starts this
     * preloader.
     */
    public static SystemArgs sSystemArgs;

    // Controls
    private ProgressBar mBar;

    private Stage mStage;

    @Override
    public void start(Stage stage) throws Exception {
        // On Unix the application name is set through the Glass toolkit before the splash check,
        // so this happens even when no splash is shown.
        if (OSValidator.isUnix()) {
            String name = sSystemArgs.getVendor().getAppName(sSystemArgs);
            com.sun.glass.ui.Application.GetApplication().setName(name);
        }
        if (!sSystemArgs.getVendor().isShowSplash()) {
            return;
        }
        mStage = stage;
        mStage.getIcons().add(new Image(getClass().getResourceAsStream(sSystemArgs.getVendor().getWindowIcon())));
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setScene(createPreloaderScene());
        stage.show();
    }

    @Override
    public void handleStateChangeNotification(StateChangeNotification evt) {
        if (mStage == null) return;

        // Only BEFORE_START is acted on: the window is hidden just before the application's start
        // method runs, not closed.
        if (evt.getType() == StateChangeNotification.Type.BEFORE_START) {
            mStage.hide();
        }
    }

    @Override
    public void handleApplicationNotification(PreloaderNotification notification) {
        if (mStage == null) return;

        // mBar exists only after createPreloaderScene, which runs only when mStage is set, so the
        // mStage guard also covers the bar.
        if (notification instanceof ProgressNotification) {
            ProgressNotification pn = (ProgressNotification) notification;
            mBar.setProgress(pn.getProgress());
        }
    }

    /**
     * Stacks the splash image, which takes any spare height, the notice row and the progress bar
     * in a 555 by 325 scene with a white border.
     */
    private Scene createPreloaderScene() {

        VBox vbox = new VBox();
        vbox.alignmentProperty().setValue(Pos.CENTER);
        vbox.setStyle("-fx-border-color: white;" +
                "-fx-border-width: 4px; " +
                "-fx-background-color: #FDFDFD");

        Node image = createImage();
        VBox.setVgrow(image, Priority.ALWAYS);
        vbox.getChildren().add(image);
        Node textNode = createTextArea();
        vbox.getChildren().add(textNode);
        vbox.getChildren().add(createProgressBar());

        return new Scene(vbox, 555, 325);
    }

    private Node createImage() {
        VBox container = new VBox();
        container.alignmentProperty().setValue(Pos.CENTER);
        container.setStyle("-fx-background-color: #F2F2F2; -fx-padding: 0");

        ImageView imageView = null;

        // Remote instances show the vendor's edge splash and local instances the appliance splash;
        // when the chosen image is absent the container stays empty.
        if (!sSystemArgs.isLocalInstance()) {
            if (sSystemArgs.getVendor().getSplashEdge().isPresent()) {
                imageView = new ImageView(new Image(sSystemArgs.getVendor().getSplashEdge().get()));
            }
        } else {
            if (sSystemArgs.getVendor().getSplashAppliance().isPresent()) {
                imageView = new ImageView(new Image(sSystemArgs.getVendor().getSplashAppliance().get()));
            }
        }

        if(imageView != null) {
            // Width is fixed at 300, and height follows from the image's aspect ratio.
            imageView.fitWidthProperty().setValue(300);
            imageView.setPreserveRatio(true);
            container.getChildren().add(imageView);
        }
        return container;
    }

    private Node createTextArea() {
        HBox hBox = new HBox();
        hBox.alignmentProperty().setValue(Pos.CENTER);
        hBox.setStyle("-fx-padding: 12 0 0 0;");

        HBox left = new HBox();
        left.setMinWidth(200);
        left.setPrefWidth(200);
        left.alignmentProperty().setValue(Pos.TOP_CENTER);
        Label label = new Label("\u00A9 2026 Dalnovan, Inc.\nAll right reserved.");
        left.getChildren().add(label);

        VBox separator = new VBox();
        separator.setStyle("-fx-background-color: #E1E2E3;");
        separator.setMaxWidth(2);
        separator.setPrefWidth(2);

        HBox right = new HBox();
        HBox.setHgrow(right, Priority.ALWAYS);
        right.alignmentProperty().setValue(Pos.TOP_CENTER);

        TextFlow textFlow = new TextFlow();
        textFlow.getChildren().add(createLabel("Dalnovan products are protected by US and\n" +
                "international patents, and patents pending. For list of\n" +
                "current patents please visit \""));
        textFlow.getChildren().add(createHyperLink("Dalnovan Patents", PATENT_URL));
        textFlow.getChildren().add(createLabel("\"") );
        right.getChildren().add(textFlow);

        hBox.getChildren().add(left);
        hBox.getChildren().add(separator);
        hBox.getChildren().add(right);
        return hBox;
    }

    private Node createProgressBar() {
        mBar = new ProgressBar();
        mBar.setPadding(new Insets(6));
        // Starts at zero; values from ProgressNotification replace it later.
        mBar.setProgress(0.0f);
        return mBar;
    }

    private Node createLabel(String text) {
        Text label = new Text(text);
        label.setFontSmoothingType(FontSmoothingType.LCD);
        return label;
    }

    private Hyperlink createHyperLink(String text, String url) {
        Hyperlink hyperlink = new Hyperlink(text);
        hyperlink.setOnAction(event -> openLink(url));
        // Underline, black text, no border and no padding make the link read as part of the
        // surrounding text.
        hyperlink.setStyle("-fx-underline: true; -fx-text-fill: black");
        hyperlink.setBorder(Border.EMPTY);
        hyperlink.setPadding(new Insets(0,0,0,0));
        return hyperlink;
    }

    /**
     * Opens the link in the default browser only when Desktop and its BROWSE action are supported,
     * otherwise it does nothing; failures are printed to the console rather than shown.
     */
    private void openLink(String link) {
        Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;

        if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
            try {
                desktop.browse(new URI(link));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
