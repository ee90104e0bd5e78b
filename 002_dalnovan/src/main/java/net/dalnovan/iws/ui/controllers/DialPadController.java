/*
 * Drives a dial pad. Each key button appends its symbol (0-9, A-D, * or #) to a buffer, and the
 * number field is rewritten from that buffer. The send button reads the field and ignores blank
 * input; otherwise it logs the number and empties both the buffer and the field. The send button's
 * text is bound to a localized message, and setContext stores two identifiers from the caller.
 */
package net.dalnovan.iws.ui.controllers;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

import net.dalnovan.iws.ui.LocaleManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialPadController {

    private final static Logger LOGGER = LogManager.getLogger(DialPadController.class);

    @FXML
    private TextField call_number;

    @FXML
    private Button btn_send;

    @FXML
    private Button digit_0;

    @FXML
    private Button digit_1;

    @FXML
    private Button digit_2;

    @FXML
    private Button digit_3;

    @FXML
    private Button digit_4;

    @FXML
    private Button digit_5;

    @FXML
    private Button digit_6;

    @FXML
    private Button digit_7;

    @FXML
    private Button digit_8;

    @FXML
    private Button digit_9;

    @FXML
    private Button digit_A;

    @FXML
    private Button digit_B;

    @FXML
    private Button digit_C;

    @FXML
    private Button digit_D;

    @FXML
    private Button digit_star;

    @FXML
    private Button digit_hash;

    private String mCollaborationUuid;
    private String mResourceUuid;
    /**
     * Holds the keys pressed since the last send; the field text is rewritten from it on each key
     * press.
     */
    private StringBuilder mCallNumBldr = new StringBuilder();

    @FXML
    private void initialize() {

        // Binding rather than setting keeps the button text in step with the LocaleManager
        // message.
        btn_send.textProperty().bind(LocaleManager.bindMessage("button_send_text"));
        btn_send.setOnAction(event -> {
            LOGGER.debug("Dial Pad send button is pressed");
            onDialPadSendClicked();
        });

        digit_1.setOnAction((event) -> onDialPadDigitClicked("1"));
        digit_2.setOnAction((event) -> onDialPadDigitClicked("2"));
        digit_3.setOnAction((event) -> onDialPadDigitClicked("3"));
        digit_4.setOnAction((event) -> onDialPadDigitClicked("4"));
        digit_5.setOnAction((event) -> onDialPadDigitClicked("5"));
        digit_6.setOnAction((event) -> onDialPadDigitClicked("6"));
        digit_7.setOnAction((event) -> onDialPadDigitClicked("7"));
        digit_8.setOnAction((event) -> onDialPadDigitClicked("8"));
        digit_9.setOnAction((event) -> onDialPadDigitClicked("9"));

        digit_0.setOnAction((event) -> onDialPadDigitClicked("0"));

        digit_A.setOnAction((event) -> onDialPadDigitClicked("A"));
        digit_B.setOnAction((event) -> onDialPadDigitClicked("B"));
        digit_C.setOnAction((event) -> onDialPadDigitClicked("C"));
        digit_D.setOnAction((event) -> onDialPadDigitClicked("D"));

        digit_star.setOnAction((event) -> onDialPadDigitClicked("*"));

        digit_hash.setOnAction((event) -> onDialPadDigitClicked("#"));
    }

    public void setContext(String collaborationUuid, String resourceId) {
        mCollaborationUuid = collaborationUuid;
        mResourceUuid = resourceId;
    }

    /**
     * The digit is appended and the whole buffer is copied into the field, so pressing 1, 2 and #
     * shows 1, then 12, then 12#.
     */
    private void onDialPadDigitClicked(String digit) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Dial Pad digit is pressed: " + digit);
        }

        mCallNumBldr.append(digit);
        call_number.setText(mCallNumBldr.toString());
    }

    private void onDialPadSendClicked() {
        // Reads the trimmed field, not the buffer; a field holding only spaces counts as empty and
        // leaves both the buffer and the field untouched.
        String dialNumber = call_number.getText().trim();
        if (dialNumber.isEmpty()) {
            return;
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("dial number:" + dialNumber);
        }

        // Both are reset so the next key press starts a new number instead of appending to the one
        // just sent.
        mCallNumBldr.setLength(0);
        call_number.clear();
    }
}
