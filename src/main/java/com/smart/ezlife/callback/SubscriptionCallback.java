/*
 * Listener methods for subscribe and unsubscribe results, a city adapter result, and a chosen
 * country's name, number and acronym.
 */
package com.smart.ezlife.callback;

import com.smart.ezlife.adapter.CityAdapter;

public interface SubscriptionCallback {
    void onSubscribeResult(CityAdapter adapter);
    void onUnsubscribed(String data);
    void onSubscribed(String data);
    void onCountrySelected(String countryName, String countryNumber, String countryAcronym);
}
