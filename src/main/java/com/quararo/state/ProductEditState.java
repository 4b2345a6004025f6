package com.quararo.state;

/**
 * Process-wide holder for the product draft being edited; AppConst keeps the one instance.
 */
public class ProductEditState {
    private static ProductEditState proState;

    private ProductEditState() {

    }

    public static synchronized ProductEditState getInstance() {
        if (proState == null) {
            proState = new ProductEditState();
        }
        return proState;
    }
}
