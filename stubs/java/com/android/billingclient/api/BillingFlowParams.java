/* Stand-in for Play Billing (com.android.billingclient.api): what a purchase flow buys. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
    private final List<ProductDetailsParams> productDetailsParamsList;

    private BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList) {
        this.productDetailsParamsList = productDetailsParamsList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<ProductDetailsParams> getProductDetailsParamsList() {
        return productDetailsParamsList;
    }

    public static final class Builder {
        private final List<ProductDetailsParams> productDetailsParamsList = new ArrayList<ProductDetailsParams>();

        private Builder() {
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            this.productDetailsParamsList.clear();
            this.productDetailsParamsList.addAll(productDetailsParamsList);
            return this;
        }

        /**
         * Unlike Play Billing, whose build() throws IllegalArgumentException when no product
         * details were set, this stub builds params from an empty list.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(new ArrayList<ProductDetailsParams>(productDetailsParamsList));
        }
    }

    public static final class ProductDetailsParams {
        private final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        ProductDetails getProductDetails() {
            return productDetails;
        }

        public static final class Builder {
            private ProductDetails productDetails;

            private Builder() {
            }

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            /**
             * Play Billing's build() rejects a missing ProductDetails; this stub keeps null.
             */
            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
