/*
 * Retrofit interface that fetches the supported country list asynchronously.
 */
package com.bririvel.communication.crm.crmuser.service;

import com.bririvel.communication.crm.crmuser.data.response.SupportedCountries;

import retrofit.Callback;
import retrofit.http.GET;

public interface SupportedCountriesService {

    /**
     * The product query is fixed in the path, so callers cannot request another product.
     */
    @GET("/countrylist?product=elements")
    void getSupportedCountries(Callback<SupportedCountries> cb);

}
