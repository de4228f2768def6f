/*
 * Names the settings screens a caller can jump to directly.
 */
package com.nd.commplatform.entry;

/**
 * Settings pages that can be opened directly.
 */
public enum NdSetEnum
{
    MORE, PASS_MANAGE, RECHARGE, RECORDS, SET_PERMISSIONS, SET_PERSON_INFO, RECHARGE_RECORDS, CONSUME_RECORDS;
}
