package net.dalnovan.iws.ui.dialogs.location;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.stage.Stage;

import net.dalnovan.iws.application.ApplicationContext;
import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws.ui.dialogs.TitleDialogBase;
import net.dalnovan.iws.ui.dialogs.TitleStyle;
import net.dalnovan.iws.ui.service.PrimaryStageService;
import net.dalnovan.iws_desktop_context.context.EdgeContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @brief Prompt the user for whether they would like to enable
 * location sharing within their organizations.
 *
 */
public final class LocationSharingPrompt extends TitleDialogBase
{
    private static final Logger LOGGER = LogManager.getLogger(LocationSharingPrompt.class);

    /** The location sharing dialog controller */
    private LocationSharingController mController;
    /** The edge context used to save sharing settings */
    private EdgeContext mEdgeContext =  ApplicationContext.get(EdgeContext.class);

    /**
     * @brief Create an instance of a location sharing prompt.
     *
     * @param[in] parent - The parent stage.
     */
    private LocationSharingPrompt(final Stage parent)
    {
        super(parent, TitleStyle.INFO);
    }

    /**
     * @brief Show a location sharing prompt unless location sharing
     * is already enabled or prompting has been disabled.
     */
    public static void check()
    {
        final EdgeContext context = ApplicationContext.get(EdgeContext.class);

        // The prompt appears only when an EdgeContext is registered, sharing is off and prompting
        // is still enabled. Otherwise check() does nothing.
        if (context != null && !context.isLocationSharing() &&
            context.isLocationPrompting())
        {
            final PrimaryStageService service = ApplicationContext.get(PrimaryStageService.class);
            final LocationSharingPrompt prompt = new LocationSharingPrompt(service.getPrimaryStage());

            prompt.show();
        }
    }

    @Override
    public Node getContentArea()
    {
        // If the FXML fails to load, this stays null and the error is only logged. mController is
        // then also left unset.
        Node node = null;

        try
        {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/layout/dialogs/location/location_sharing_prompt.fxml"));
            node = loader.load();
            mController = loader.getController();
        }
        catch (IOException e)
        {
            LOGGER.error("Unable to load FXML", e);
        }

        return node;
    }

    @Override
    protected void dialogSetup()
    {
        super.dialogSetup();

        textPropertyOkButton(I18N.createStringBinding("button_yes_share_location"));
        textPropertyCancelButton(I18N.createStringBinding("button_not_now"));
        textPropertyTitle(I18N.createStringBinding("title_location_sharing"));
    }

    @Override
    public void onOkPressed()
    {
        // Sharing is enabled before the base class handles OK. Once sharing is on, check() will
        // not prompt again.
        mEdgeContext.setLocationSharing(true);

        super.onOkPressed();
    }

    @Override
    public void onCancelPressed()
    {
        // The "don't ask again" choice is saved only on cancel. Accepting needs no such flag,
        // because sharing being on already suppresses the prompt.
        if (mController.isDontPrompt())
        {
            mEdgeContext.setLocationPrompting(false);
        }

        super.onCancelPressed();
    }
}
