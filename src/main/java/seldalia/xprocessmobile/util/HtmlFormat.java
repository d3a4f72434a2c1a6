/*
 * Wraps text in simple HTML tags for bold, italic, underline or font colour, concatenating the
 * arguments exactly as given.
 */
package seldalia.xprocessmobile.util;

public class HtmlFormat {

    public static String negrito(String texto) {
        return "<b>" + texto + "</b>";
    }

    public static String italico(String texto) {
        return "<i>" + texto + "</i>";
    }

    public static String sublinhado(String texto) {
        return "<u>" + texto + "</u>";
    }

    public static String cor(String texto, String corTexto) {
        // The colour is placed inside double quotes as the font tag's color attribute.
        return "<font color="+"\""+corTexto+"\"" + ">" + texto + "</font>";
    }
}
