// Stand-in for the company's back-office server: the small JSON reader and writer it uses (JDK only).
package stub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON into Map, List, String, Double, Boolean or null, and writes Map, List, String,
 * Integer, Long and Double back on one line.
 */
class Json {

    private final String texto;
    private int pos = 0;

    private Json(String texto) {
        this.texto = texto;
    }

    static Object ler(String texto) {
        Json json = new Json(texto);
        Object valor = json.valor();
        json.espacos();
        if (json.pos < texto.length()) {
            throw new IllegalArgumentException("JSON com sobra na posicao " + json.pos);
        }
        return valor;
    }

    static String escrever(Object valor) {
        StringBuilder sb = new StringBuilder();
        escrever(valor, sb);
        return sb.toString();
    }

    private static void escrever(Object valor, StringBuilder sb) {
        if (valor == null) {
            sb.append("null");
        } else if (valor instanceof Map) {
            sb.append('{');
            boolean primeiro = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) valor).entrySet()) {
                if (!primeiro) sb.append(',');
                primeiro = false;
                escrever(String.valueOf(e.getKey()), sb);
                sb.append(':');
                escrever(e.getValue(), sb);
            }
            sb.append('}');
        } else if (valor instanceof List) {
            sb.append('[');
            boolean primeiro = true;
            for (Object item : (List<?>) valor) {
                if (!primeiro) sb.append(',');
                primeiro = false;
                escrever(item, sb);
            }
            sb.append(']');
        } else if (valor instanceof Double) {
            sb.append(BigDecimal.valueOf((Double) valor).stripTrailingZeros().toPlainString());
        } else if (valor instanceof Number || valor instanceof Boolean) {
            sb.append(valor);
        } else {
            String s = valor.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    private void espacos() {
        while (pos < texto.length() && Character.isWhitespace(texto.charAt(pos))) pos++;
    }

    private Object valor() {
        espacos();
        char c = texto.charAt(pos);
        if (c == '{') {
            pos++;
            Map<String, Object> mapa = new LinkedHashMap<>();
            espacos();
            if (texto.charAt(pos) == '}') {
                pos++;
                return mapa;
            }
            while (true) {
                espacos();
                String chave = (String) valor();
                espacos();
                esperar(':');
                mapa.put(chave, valor());
                espacos();
                if (texto.charAt(pos++) == '}') return mapa;
            }
        }
        if (c == '[') {
            pos++;
            List<Object> lista = new ArrayList<>();
            espacos();
            if (texto.charAt(pos) == ']') {
                pos++;
                return lista;
            }
            while (true) {
                lista.add(valor());
                espacos();
                if (texto.charAt(pos++) == ']') return lista;
            }
        }
        if (c == '"') {
            pos++;
            StringBuilder sb = new StringBuilder();
            while (texto.charAt(pos) != '"') {
                char d = texto.charAt(pos++);
                if (d == '\\') {
                    char e = texto.charAt(pos++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(texto.substring(pos, pos + 4), 16)); pos += 4; break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(d);
                }
            }
            pos++;
            return sb.toString();
        }
        if (texto.startsWith("true", pos)) {
            pos += 4;
            return Boolean.TRUE;
        }
        if (texto.startsWith("false", pos)) {
            pos += 5;
            return Boolean.FALSE;
        }
        if (texto.startsWith("null", pos)) {
            pos += 4;
            return null;
        }
        int inicio = pos;
        while (pos < texto.length() && "+-0123456789.eE".indexOf(texto.charAt(pos)) >= 0) pos++;
        if (inicio == pos) {
            throw new IllegalArgumentException("JSON invalido na posicao " + pos);
        }
        return Double.parseDouble(texto.substring(inicio, pos));
    }

    private void esperar(char c) {
        if (texto.charAt(pos++) != c) {
            throw new IllegalArgumentException("JSON: esperava '" + c + "' na posicao " + (pos - 1));
        }
    }
}
