/*
 * Builds Retrofit clients with Gson conversion and hands out ApiService proxies for the ride
 * backend and the CPF lookup host. Both getters lazily fill and return the same static sRetrofit,
 * so whichever runs first fixes the base URL that later calls of either getter reuse.
 */
package com.app.amygouser.apiretrofit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Read once at class load; Retrofit rejects a base URL whose path does not end in a slash.
     */
    public static final String BASE_URL = System.getProperty("amygo.backend.url", "https://rides-backend.example/");

    public static final String CPF_URL = System.getProperty("amygo.cpf.url", "https://api.cpfcnpj.com.br/");

    private static Retrofit sRetrofit=null;

    public static Retrofit getClient()
    {
        if(sRetrofit==null)
        {
            sRetrofit = new Retrofit.Builder().baseUrl(BASE_URL)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
        }

        return sRetrofit;
    }

    public static ApiService getApiService(){
        return getClient().create(ApiService.class);
    }

    public static Retrofit getClientCPF() {
        if (sRetrofit == null) {
            sRetrofit = new Retrofit.Builder().baseUrl(CPF_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return sRetrofit;
    }

    public static ApiService getCPfServices()
    {
        return getClientCPF().create(ApiService.class);
    }

}
