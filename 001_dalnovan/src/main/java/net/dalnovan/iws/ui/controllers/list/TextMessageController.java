package net.dalnovan.iws.ui.controllers.list;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import net.dalnovan.commons.data.TextMessage;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TextMessageController {
    private Logger LOGGER = LogManager.getLogger(TextMessageController.class);
    private TextMessage mTextMessage;

    @FXML
    private Label sender;

    @FXML
    private Label message;

    @FXML
    private Label time;

    @FXML
    public void initialize() {

    }

    /**
     * A null message or empty fields fall back to "No Content" and the current time, so the labels
     * are always filled.
     */
    public void setTextMessage(TextMessage textMessage) {
        this.mTextMessage = textMessage;
        String senderString = "No Content";
        Date date = new Date();
        String messageString = "No Content";

        if (mTextMessage != null) {
            // The sender is shown as "agency: endpoint" only when both parts are non-empty. If
            // either is missing, the whole sender becomes "No Content".
            if (!StringUtils.isEmpty(mTextMessage.getSourceAgency()) && !StringUtils.isEmpty(mTextMessage.getSourceEndpointName())) {
                senderString = mTextMessage.getSourceAgency() + ": " + mTextMessage.getSourceEndpointName();
            }

            if (mTextMessage.getTimestamp() != null) {
                date = mTextMessage.getTimestamp();
            }

            if (!StringUtils.isEmpty(mTextMessage.getMessage())) {
                messageString = mTextMessage.getMessage();
            }

        } else {
            LOGGER.warn("Text Message is null!");
        }
        // Short time style of the default locale. The date part is dropped, so messages from other
        // days show only their time.
        DateFormat formatter = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);

        sender.setText(senderString);
        message.setText(messageString);
        time.setText(formatter.format(date));
    }
}
