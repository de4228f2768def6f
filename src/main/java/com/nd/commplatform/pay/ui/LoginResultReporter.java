package com.nd.commplatform.pay.ui;

/**
 * StatisticsReporter under the name the account list uses.
 */
public class LoginResultReporter extends StatisticsReporter {
}
