/*
 * Styled document whose insertString drops every \r before inserting, so line breaks are counted
 * as Matraca.tamanhoCaractere counts them.
 */
package com.ok.matraca.ent;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

public class UtilDocument extends DefaultStyledDocument{
    
    public void insertString(int offs, String str, AttributeSet a)
                        throws BadLocationException
    {
        str = str.replaceAll("\r", "");
        super.insertString(offs, str, a);

    }

}
