package com.nd.commplatform.pay.ui;

/**
 * InputValidator under the name the register page uses.
 */
public class TextValidator extends InputValidator {
}
