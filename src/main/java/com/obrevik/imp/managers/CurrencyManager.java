/*
 * Singleton that requests currency info once at init and uses it to format prices and discount
 * labels. The reply arrives asynchronously and is stored in currencyInfo; until then,
 * priceToString falls back to a bare number. ApiManager must be initialised before init, and init
 * must run before the static methods.
 */
package com.obrevik.imp.managers;

import android.content.Context;

import com.obrevik.client.android.callback.CallbackBase;
import com.obrevik.imp.R;
import com.obrevik.imp.datamodels.audit.CurrencyParamModel;
import com.obrevik.imp.datamodels.ticket.CurrencyInfo;

public class CurrencyManager {
    private static CurrencyManager instance;
    private CurrencyInfo currencyInfo;
    private Context context;

    private CurrencyManager(Context context) {
        this.context = context;
        // The request is only started here. The constructor returns before the reply arrives, and
        // nothing is stored on failure.
        ApiManager.getObreVikApi().get_currency_info(
                new CurrencyParamModel(),
                new CallbackBase<CurrencyInfo>(null, "", false) {
                    @Override
                    public void onSuccess(CurrencyInfo response) {
                        currencyInfo = response;

                    }
                });
    }

    public static void init(Context context) throws Exception {
        if (instance != null) {
            throw new Exception("CurrencyManager already initialized!");
        }
        instance = new CurrencyManager(context);
    }

    public static String priceToString(float price) {
        if (instance.currencyInfo == null) {
            // Before the currency reply, or when it failed: the amount alone.
            return new java.text.DecimalFormat("0.##").format(price);
        }
        // Example: with 2 decimal places, separator '.', and currency EUR placed after, 1234.5
        // becomes 1234,50 under the German locale, then 1234.50 EUR. The fixed locale guarantees
        // that the decimal mark being replaced is always a comma.
        String format = "%." + instance.currencyInfo.getDecimalPlaces() + "f";
        String priceString = String.format(java.util.Locale.GERMANY, format, price);
        priceString = priceString.replace(",", instance.currencyInfo.getDecimalSeparator());
        if (instance.currencyInfo.isCurrencyPosAfter()) {
            priceString += " " + instance.currencyInfo.getCurrency();
        } else {
            priceString = instance.currencyInfo.getCurrency() + " " + priceString;
        }
        return priceString;
    }

    /**
     * rateInfo is a type and a value joined by '|', split on an escaped pipe because split takes a
     * regex. Types 1 and 2 format the value as a price into their labels, type 3 appends '%', and
     * any other type yields a fixed literal text. Example: 2|1000 fills label_discount_price with
     * priceToString(1000). Input without '|' fails on separated[1] for types 1 to 3, and a
     * non-numeric type throws NumberFormatException.
     */
    public static String getDiscoutText(String rateInfo) {
        //rateInfo=2|1000
        String[] separated = rateInfo.split("\\|");
        String discoutText = "";
        int discoutType = Integer.parseInt(separated[0]);

        switch (discoutType) {
            case 1:
                discoutText = String.format(instance.context.getResources().getString(R.string.label_discount),priceToString(Float.valueOf(separated[1])));
                break;
            case 2:
                discoutText = String.format(instance.context.getResources().getString(R.string.label_discount_price), priceToString(Float.valueOf(separated[1])));
                break;
            case 3:
                discoutText = String.format(instance.context.getResources().getString(R.string.label_discount), separated[1] + "%");
                break;
            default:
                discoutText = "ismertelen kedvezmény";
                break;
        }
        return discoutText;
    }
}
