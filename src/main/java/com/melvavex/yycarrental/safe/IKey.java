/*
 * Source of the signing key that TokenUtil appends to every signed string.
 */
package com.melvavex.yycarrental.safe;

public interface IKey {
    String getKey();
}
