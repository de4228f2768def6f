package com.nd.commplatform.pay.ui;

/**
 * ActivityRouter under the name the register pages use.
 */
public class ContentNavigator extends ActivityRouter {
}
