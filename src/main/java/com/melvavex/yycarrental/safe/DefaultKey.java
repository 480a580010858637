/*
 * Supplies the signing key: getKey returns a fixed string held in a static field.
 */
package com.melvavex.yycarrental.safe;

/**
 * @description: 默认KEY
 */

public class DefaultKey implements IKey {

    private static String key = "YOUR_SIGN_KEY";

    @Override
    public String getKey() {
        return key;
    }
}
