package com.facebook.android;

/**
 * Stand-in for Facebook's SDK: an error that Facebook's servers report
 */
public class FacebookError extends RuntimeException {
}
