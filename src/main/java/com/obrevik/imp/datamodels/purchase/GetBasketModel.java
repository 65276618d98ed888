/*
 * Holds the whole basket as read from JSON. Entries sit in basket_array keyed by integer, each a
 * BasketArrayModel with its own tickets and GetBasketEvent date groups, while delivery and payment
 * options sit in maps keyed by string. The total comes as both a display string and an int, and
 * the basket id and session data come back with it. vanCodeInUse is the only field with a setter,
 * so every other field stays as Jackson filled it.
 */
package com.obrevik.imp.datamodels.purchase;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

public class GetBasketModel {

    /**
     * The Integer keys are JSON object keys parsed as numbers. For a field declared as Map,
     * Jackson builds a LinkedHashMap, so iteration follows the order of the response.
     */
    @JsonProperty("basket_array")
    Map<Integer, BasketArrayModel> basketArray;
    @JsonProperty("product_count")
    int productCount;
    /**
     * The total appears twice, as text in price_total_sum and as an int in price_total_sum_num.
     * Only the int can be summed or compared without parsing.
     */
    @JsonProperty("price_total_sum")
    String priceTotalSum;
    @JsonProperty("price_total_sum_num")
    int priceTotalSumNum;
    @JsonProperty("basket_time")
    int basketTime;
    @JsonProperty("productid")
    String productId;
    /**
     * The delivery and payment maps are keyed by String, so their JSON keys are kept as text,
     * unlike the keys of basket_array.
     */
    @JsonProperty("delivery_methods")
    Map<String, DeliveryMethodsModel> deliveryMethods;
    /**
     * The initial delivery choice arrives as three separate strings, its id, name and price,
     * rather than as an entry of deliveryMethods.
     */
    @JsonProperty("init_delivery_id")
    String initDeliveryId;
    @JsonProperty("init_delivery_name")
    String initDeliveryName;
    @JsonProperty("init_delivery_price")
    String initDeliveryPrice;
    @JsonProperty("payment_methods")
    Map<String, PaymentMethods> paymentMethods;
    @JsonProperty("payment_method_id")
    String paymentMethodId;
    @JsonProperty("payment_methods_imgurl")
    String paymentMethodsImgUrl;
    /**
     * Each boolean flag from here on reads false when its key is missing from the reply.
     */
    @JsonProperty("is_homogene")
    boolean isHomogene;
    @JsonProperty("allow_mixed_basket")
    boolean allowMixedBasket;
    @JsonProperty("in_processing")
    boolean inProcessing;
    @JsonProperty("has_gift_card")
    boolean hasGiftCard;
    @JsonProperty("nfc_delivery_available")
    boolean nfcDeliveryAvailable;
    @JsonProperty("checkbox_nfc_delivery")
    boolean checkboxNfcDelivery;
    @JsonProperty("enable_basket_discount_cards")
    boolean enableBasketDiscountCards;
    /**
     * min_event_date is read as an int, unlike the event date strings elsewhere in these models.
     */
    @JsonProperty("min_event_date")
    int minEventDate;
    @JsonProperty("basket_id")
    String basketId;
    @JsonProperty("BasketSessionData")
    String basketSessionData;
    @JsonProperty("van_code_enabled")
    boolean vanCodeEnabled;
    /**
     * vanCodeInUse stays null when its key is absent. The setter stores the caller's list
     * reference rather than a copy.
     */
    @JsonProperty("van_code_in_use")
    List<String> vanCodeInUse;


    public Map<Integer, BasketArrayModel> getBasketArray() {
        return basketArray;
    }

    public int getProductCount() {
        return productCount;
    }

    public String getPriceTotalSum() {
        return priceTotalSum;
    }

    public int getPriceTotalSumNum() {
        return priceTotalSumNum;
    }

    public int getBasketTime() {
        return basketTime;
    }

    public String getProductId() {
        return productId;
    }

    public Map<String, DeliveryMethodsModel> getDeliveryMethods() {
        return deliveryMethods;
    }

    public String getInitDeliveryId() {
        return initDeliveryId;
    }

    public String getInitDeliveryName() {
        return initDeliveryName;
    }

    public String getInitDeliveryPrice() {
        return initDeliveryPrice;
    }

    public Map<String, PaymentMethods> getPaymentMethods() {
        return paymentMethods;
    }

    public String getPaymentMethodId() {
        return paymentMethodId;
    }

    public String getPaymentMethodsImgUrl() {
        return paymentMethodsImgUrl;
    }

    public boolean isHomogene() {
        return isHomogene;
    }

    public boolean isAllowMixedBasket() {
        return allowMixedBasket;
    }

    public boolean isInProcessing() {
        return inProcessing;
    }

    public boolean isHasGiftCard() {
        return hasGiftCard;
    }

    public boolean isNfcDeliveryAvailable() {
        return nfcDeliveryAvailable;
    }

    public boolean isCheckboxNfcDelivery() {
        return checkboxNfcDelivery;
    }

    public boolean isEnableBasketDiscountCards() {
        return enableBasketDiscountCards;
    }

    public int getMinEventDate() {
        return minEventDate;
    }

    public String getBasketId() {
        return basketId;
    }

    public boolean isVanCodeEnabled() {
        return vanCodeEnabled;
    }

    public List<String> getVanCodeInUse() {
        return vanCodeInUse;
    }

    public void setVanCodeInUse(List<String> vanCodeInUse) {
        this.vanCodeInUse = vanCodeInUse;
    }

    public String getBasketSessionData() {
        return basketSessionData;
    }
}
