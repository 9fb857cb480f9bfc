/*
 * Same construction as ApiClient, but the proxy is aimed at the api.fallback.url system property
 * or a built-in fallback default. Both clients share the same interface, header and date format,
 * so a caller can switch between them without changing any call. The instance is built once in the
 * static block and returned by getService.
 */
package net.alvanex.lockapp.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import net.alvanex.lockapp.interfaces.WebServiceMethods;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class FallbackApiClient {
    private static WebServiceMethods service;

    /**
     * Adds the same App-Version header as ApiClient to every request sent through this proxy.
     */
    private static RequestInterceptor headerInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("App-Version", "Bear Lock 2.4");
        }
    };

    static {
        initService();
    }

    public static WebServiceMethods getService() {
        return service;
    }

    private static void initService() {
        // The quoted Z is matched as a literal character, so dates are read in the default time
        // zone rather than as UTC.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'")
                .create();

        // Requests carry codes and secret answers, so they are not logged
        RestAdapter restAdapter =
                new RestAdapter.Builder()
                        .setLogLevel(RestAdapter.LogLevel.NONE)
                        .setEndpoint(System.getProperty("api.fallback.url", "https://fallback.example/api"))
                        .setConverter(new GsonConverter(gson))
                        .setRequestInterceptor(headerInterceptor)
                        .build();

        service = restAdapter.create(WebServiceMethods.class);
    }
}
