/*
 * Aliases for the union's string resource ids, grouped under StringRes for payment messages.
 */
package com.obvadex.union.util;

import com.obvadex.union.R;

public class AppResources {
    public static class StringRes {
        public static final int payFailed = R.string.union_pay_failed;
        public static final int orderIdEmpty = R.string.union_order_id_empty;
        public static final int paying = R.string.union_paying;
    }
}
