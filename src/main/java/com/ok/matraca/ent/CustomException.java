/*
 * Checked exception whose message alone is what callers such as PrincipalView show to the user.
 */
package com.ok.matraca.ent;

public class CustomException extends Exception {

    public static final int ERRO = 1;

    public CustomException(String mensagem, int tipo, String detalhe) {
        super(mensagem);
    }
}
