package com.briririx.savvy;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Macro tokens stay licence-checked: no code is sealed or opened without the master key. */
class TokenTest {

    @Test
    void tokensNeedTheMasterKey() {
        assertThrows(IllegalArgumentException.class, () -> new Token(12, 1, 2));
        assertThrows(IllegalStateException.class, () -> new Token(35, 7, 1).getCode());
        assertThrows(IllegalArgumentException.class, () -> new Token("1abc"));
    }

    @Test
    void onlyActiveTokensAreValid() {
        assertFalse(new Token(34, 7, 1).isValid());
        assertFalse(new Token(18, 7, 1).isValid());
        assertTrue(new Token(19, 7, 1).isValid());
        assertTrue(new Token(34, 7, 1).sameAs(new Token(35, 7, 1)));
    }
}
