// Stand-in for Facebook's GraphResponse: not the real SDK. Passed with each GraphRequest answer.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
