package net.dalnovan.iws.ui;

import java.awt.Desktop;
import java.net.URI;
import java.util.ResourceBundle;

import javafx.application.Preloader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Hyperlink;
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

import net.dalnovan.client.os.OSValidator;

public class SplashScreenPreloader extends Preloader {

    private Stage stage;

    private ProgressBar progressBar;

    @Override
    public void start(Stage primaryStage) {

        // On Unix, the toolkit's application name is set to the localized title from the "strings"
        // bundle.
        if (OSValidator.isUnix()) {
            ResourceBundle rbundle = ResourceBundle.getBundle("strings", LocaleManager.getLocale());
            String title = rbundle.getString("main_title_edge_iws");
            com.sun.glass.ui.Application.GetApplication().setName(title);
        }

        stage = primaryStage;

        /*
        * Configure the primary stage
        */
        stage.getIcons().clear();
        // Any default icons are cleared first so only this 128x128 image is used.
        stage.getIcons().add(new Image(this.getClass().getResourceAsStream("/images/branding/super-m/normal/png/128x128.png")));
        // The style must be set before the stage is shown, because JavaFX rejects changes after
        // that.
        stage.initStyle(StageStyle.UNDECORATED);

        /*
         * Configure the splash screen image
         */
        VBox wrapper = new VBox();
        wrapper.alignmentProperty().setValue(Pos.CENTER);
        // The 4px white border frames the borderless window.
        wrapper.setStyle("-fx-border-color: white;-fx-border-width: 4px; -fx-background-color: #FDFDFD");

        VBox splashImagePanel = new VBox();
        splashImagePanel.alignmentProperty().setValue(Pos.CENTER);
        splashImagePanel.setStyle("-fx-background-color: #F2F2F2; -fx-padding: 0");
        // Scaled to 300 wide with its aspect ratio kept; the panel below grows vertically to take
        // spare height.
        final ImageView splash = new ImageView(new Image("images/branding/splash/splash_lnk360.png"));
        splash.fitWidthProperty().setValue(300);
        splash.setPreserveRatio(true);
        splashImagePanel.getChildren().add(splash);
        VBox.setVgrow(splashImagePanel, Priority.ALWAYS);

        wrapper.getChildren().add(splashImagePanel);

        /*
         * Configure the bottom panel to the splash screen image
         */
        HBox bottomPanel = new HBox();
        bottomPanel.alignmentProperty().setValue(Pos.CENTER);
        // Padding is 12 on top and 24 on the left; right and bottom are 0.
        bottomPanel.setStyle("-fx-padding: 12 0 0 24;");

        VBox infoPanel = new VBox();
        infoPanel.setSpacing(6);
        // Minimum and preferred widths are both 200, so the info column keeps a steady width.
        infoPanel.setMinWidth(200);
        infoPanel.setPrefWidth(200);
        infoPanel.alignmentProperty().setValue(Pos.CENTER_LEFT);

        final ImageView logo = new ImageView(new Image("images/branding/splash/splash_ml.png"));
        logo.fitWidthProperty().setValue(150);
        logo.setPreserveRatio(true);
        infoPanel.getChildren().add(logo);

        TextFlow flow = new TextFlow();
        flow.getChildren().add(createText("© 2026 Examplecorp, Inc. All right reserved."));

        infoPanel.getChildren().add(flow);

        // A 2px-wide grey column acts as a vertical divider between the info and patent text.
        VBox separatorPanel = new VBox();
        separatorPanel.setStyle("-fx-background-color: #E1E2E3;");
        separatorPanel.setMaxWidth(2);
        separatorPanel.setPrefWidth(2);

        HBox licenseTextPanel = new HBox();
        // setHgrow is static; this lets the patent panel take the remaining horizontal width.
        licenseTextPanel.setHgrow(licenseTextPanel, Priority.ALWAYS);
        licenseTextPanel.alignmentProperty().setValue(Pos.TOP_CENTER);
        TextFlow licenseTextFlow = new TextFlow();
        // The text opens a quotation that the link and the trailing quote text below close.
        licenseTextFlow.getChildren().add(createText("Examplecorp products are protected by US and\ninternational patents, and patents pending. For list of\ncurrent patents please visit \""));

        String url = "https://examplecorp.example/patents/";
        Hyperlink link = new Hyperlink("Examplecorp Patents");
        // Opens the page in the system browser only where Desktop supports BROWSE; otherwise the
        // click does nothing, and errors are printed to standard error.
        link.setOnAction(event -> {
            String u = url;

            // Get Desktop object
            Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;

            if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
                try {
                    URI uri = new URI(u);
                    desktop.browse(uri);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        link.setStyle("-fx-underline: true; -fx-text-fill: #444; -fx-font-size: 11");
        link.setBorder(Border.EMPTY);
        // Border and padding are removed so the link reads inline with the surrounding text.
        link.setPadding(new Insets(0,0,0,0));
        licenseTextFlow.getChildren().add(link);
        licenseTextFlow.getChildren().add(createText("\""));

        licenseTextPanel.getChildren().add(licenseTextFlow);

        bottomPanel.getChildren().add(infoPanel);
        bottomPanel.getChildren().add(separatorPanel);
        bottomPanel.getChildren().add(licenseTextPanel);

        wrapper.getChildren().add(bottomPanel);

        /*
         * Configure the progress bar
         */
        wrapper.getChildren().add(progressBar = new ProgressBar());
        progressBar.setPadding(new Insets(6, 6, 6, 6));
        progressBar.setProgress(0);

        // The window is fixed at 555x325 pixels.
        Scene splashScene = new Scene(wrapper, 555, 325);
        stage.setScene(splashScene);
        stage.show();
    }

    @Override
    public void handleStateChangeNotification(StateChangeNotification info) {
        // BEFORE_START arrives just before the application's start method, so the splash hides as
        // the main UI takes over.
        if (info.getType() == StateChangeNotification.Type.BEFORE_START) {
            stage.hide();
        }
    }

    @Override
    public void handleApplicationNotification(PreloaderNotification info) {
        // Other notification types are ignored; the progress value goes straight to the bar.
        if (info instanceof ProgressNotification) {
            progressBar.setProgress(((ProgressNotification) info).getProgress());
        }
    }

    /**
     * Builds the small text runs used in the splash, with LCD font smoothing.
     */
    private static Node createText(String text) {
        Text t = new Text(text);
        t.setFontSmoothingType(FontSmoothingType.LCD);
        t.setStyle("-fx-text-fill: #444; -fx-font-size: 11");
        return t;
    }
}
