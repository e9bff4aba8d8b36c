// Stand-in for Google's User Messaging Platform SDK (consent), which Maven Central does not serve.
// The stand-in never reports an error, so no FormError is made.
package com.google.android.ump;

public class FormError {

    private FormError() {
    }
}
