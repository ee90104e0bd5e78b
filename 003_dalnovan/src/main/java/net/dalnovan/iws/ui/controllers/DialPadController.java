/*
 * Collects a dial string from a keypad of digits, A to D, star and hash. Each press is appended to
 * a buffer, and the buffer is copied into the text field. Send trims the field's text and, when it
 * is not empty, passes it with the stored endpoint id to IncidentContext.sendDtmfDigit, then
 * empties both buffer and field. setIncidentContext and setEndpointID supply the values that Send
 * uses, so they must be called before Send is pressed.
 */
package net.dalnovan.iws.ui.controllers;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

import net.dalnovan.iws.application.I18N;
import net.dalnovan.iws_desktop_context.context.IncidentContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialPadController {
	private Logger LOGGER = LogManager.getLogger(DialPadController.class);
	private  IncidentContext 	mIncidentContext;
	private  String  mEndpointID;
	/**
	 * Holds the keys pressed since the last successful send. Each press rewrites the whole field
	 * from this buffer, so text entered into the field directly is replaced on the next key press.
	 */
	private  StringBuilder strCallNumber = new StringBuilder();

	@FXML
	private TextField  call_number;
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

	@FXML
	private void initialize() {

		btn_send.textProperty().bind(I18N.createStringBinding("button_send_text"));
		btn_send.setOnAction(action -> {
			LOGGER.debug("Dial Pad send button is pressed");
			onDialPadSendClicked();});

		digit_1.setOnAction(action -> onDialPadDigitClicked("1"));
		digit_2.setOnAction(action -> onDialPadDigitClicked("2"));
		digit_3.setOnAction(action -> onDialPadDigitClicked("3"));
		digit_4.setOnAction(action -> onDialPadDigitClicked("4"));
		digit_5.setOnAction(action -> onDialPadDigitClicked("5"));
		digit_6.setOnAction(action -> onDialPadDigitClicked("6"));
		digit_7.setOnAction(action -> onDialPadDigitClicked("7"));
		digit_8.setOnAction(action -> onDialPadDigitClicked("8"));
		digit_9.setOnAction(action -> onDialPadDigitClicked("9"));
		digit_0.setOnAction(action -> onDialPadDigitClicked("0"));
		digit_A.setOnAction(action -> onDialPadDigitClicked("A"));
		digit_B.setOnAction(action -> onDialPadDigitClicked("B"));
		digit_C.setOnAction(action -> onDialPadDigitClicked("C"));
		digit_D.setOnAction(action -> onDialPadDigitClicked("D"));
		digit_star.setOnAction(action -> onDialPadDigitClicked("*"));
		digit_hash.setOnAction(action -> onDialPadDigitClicked("#"));

	}

	public void setIncidentContext(IncidentContext incidentContext) {
		this.mIncidentContext = incidentContext;
	}

	public void setEndpointID(String epID) {
		this.mEndpointID = epID;
	}

	private void onDialPadDigitClicked(String digit) {
		LOGGER.debug("Dial Pad digit is pressed: " + digit);

		strCallNumber.append(digit);

		call_number.setText(strCallNumber.toString());
	}

	private void onDialPadSendClicked() {

		// Send reads the field rather than the buffer. Whitespace-only input sends nothing and
		// leaves the buffer as it is.
		String callNumber = call_number.getText().trim();
		if (callNumber.isEmpty()) {
			return;
		}
		
		LOGGER.debug("dial number:" + callNumber);

		// The whole string goes out in a single call, even though the method name says digit.
		mIncidentContext.sendDtmfDigit(mEndpointID, callNumber);

		strCallNumber.setLength(0);

		call_number.clear();
	}

}
