package com.nd.commplatform.pay.ui;

/**
 * StatisticsReporter under the name the register pages use.
 */
public class StatReporter extends StatisticsReporter {
}
