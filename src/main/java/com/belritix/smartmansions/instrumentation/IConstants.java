package com.belritix.smartmansions.instrumentation;

/**
 * Names of the analytics event categories.
 */
public interface IConstants {
    /**
     * Categories passed to InstrumentationManager.event; the action text carries the details.
     */
    String CATEGORY_BUTTON_CLICK = "Button Click";
    String CATEGORY_IN_APP_PURCHASE = "In App Purchase";
}
